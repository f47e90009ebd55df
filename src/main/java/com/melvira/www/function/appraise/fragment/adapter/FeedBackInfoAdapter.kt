/*
 * Binds each FunctionsBean into item_feedbacklist, showing the app name, the introduction and a
 * Glide-loaded icon, with the feedback button exposed as a child click.
 */
package com.melvira.www.function.appraise.fragment.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.main.home.model.FunctionsBean

class FeedBackInfoAdapter(mutableList: MutableList<FunctionsBean>) :
    BaseQuickAdapter<FunctionsBean, BaseViewHolder>(R.layout.item_feedbacklist,mutableList) {


    override fun convert(helper: BaseViewHolder, item: FunctionsBean) {
        helper.setText(R.id.tvTime,item.app_name)
        helper.setText(R.id.tv1,item.app_introduction)
        helper.addOnClickListener(R.id.tvFeedBack)

        val options = RequestOptions()
        // app_img is appended straight to the fixed base URL with no separator added, and the
        // application context keeps the load independent of the hosting Activity's lifecycle.
        Glide.with(AppBaseContext.instance.application).load("https://api.example/api/app"+item.app_img).apply(options)
            .into(helper.getView<ImageView>(R.id.ivIcon))

    }

}
