/*
 * Binds each IndexItem to a list row, showing the name and price as text, the description with a
 * fixed tag, and an image that Glide loads from the item's URL.
 */
package com.melvira.www.function.index.fragments.index

import android.widget.ImageView

import androidx.annotation.LayoutRes

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.util.view.TagTextView

class IndexAdapter constructor(data: List<IndexItem>,@LayoutRes layoutResId: Int) :
    BaseQuickAdapter<IndexItem, BaseViewHolder>(layoutResId, data) {


    override fun convert(helper: BaseViewHolder, item: IndexItem?) {
        // A null item binds nothing, so the recycled row keeps the views from its previous item.
        item?.let {
            helper.setText(R.id.title, it.name)
            helper.setText(R.id.price, it.price)

            // 指数说明：
            val tags: ArrayList<String> = arrayListOf("说明")
            helper.getView<TagTextView>(R.id.tagTextView)
                .setContentAndTag(it.des, tags)

            // 显示图片
            val options = RequestOptions()
            // Glide is given the application context, so a load follows the application's
            // lifecycle rather than the screen's.
            Glide.with(AppBaseContext.instance.application)
                .load(it.img_url)
                .apply(options)
                .into(helper.getView<ImageView>(com.winterpei.R.id.image))
        }
    }


}
