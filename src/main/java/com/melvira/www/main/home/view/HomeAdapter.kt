/*
 * Binds news items into item_news rows, showing title, source and publish day, and hides the image
 * view in every row.
 */
package com.melvira.www.main.home.view

import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvira.www.R
import com.melvira.www.main.home.model.NewsNewBean

import java.text.SimpleDateFormat

class HomeAdapter(mutableList: MutableList<NewsNewBean>) :
    BaseQuickAdapter<NewsNewBean, BaseViewHolder>(
        R.layout.item_news,
        mutableList
    ) {
    var options = RequestOptions()

    override fun convert(helper: BaseViewHolder, item: NewsNewBean?) {
        if (item != null) {
            helper.setText(R.id.title, item.title)
            helper.setText(R.id.newsSource, item.newsSource)
            // The 20-pixel right padding is applied only when a source string is present.
            if (item.newsSource != null && "" != item.newsSource) {
                helper.getView<TextView>(R.id.newsSource).setPadding(0, 0, 20, 0)
            }
            // parse reads only the leading yyyy-MM-dd part and ignores trailing text, so any time
            // of day is dropped; input that does not start with that pattern throws
            // ParseException.
            val format = SimpleDateFormat("yyyy-MM-dd")
            helper.setText(
                R.id.time,
                format.format(format.parse(item.publisTime))
            )
            helper.setGone(com.winterpei.R.id.image, false)
        }
    }
}
