/*
 * Binds each Row to an item_appraise cell with its name and introduction text, an optional web
 * link, an appraise button and an icon loaded by Glide.
 */
package com.melvira.www.function.appraise

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.public_.Variable
import com.melvira.www.util.ActivityIntel

class AppraiseAdapter(mutableList: List<Row>) : BaseQuickAdapter<Row, BaseViewHolder>(R.layout.item_appraise, mutableList){

    override fun convert(helper: BaseViewHolder, item: Row) {
        helper.setText(R.id.titleName,item.app_name)
        helper.setText(R.id.popularizeUrl,item.app_introduction)
        // With no introduction URL the link is hidden, because setGone with false means GONE.
        // Otherwise it is shown, and a tap opens the URL with Variable.getParameter() appended,
        // titled by the app name.
        if(item.app_introduction_url==null){
            helper.setGone(R.id.contactUs, false)
        }else{
            helper.setGone(R.id.contactUs, true)
            helper.getView<TextView>(R.id.contactUs).setOnClickListener {
                ActivityIntel.gotoWebView(mContext, item.app_introduction_url+Variable.getParameter(), item.app_name)
            }
        }
        // Taps on tvAppraise go to any item-child click listener set on this adapter, not to a
        // listener bound here.
        helper.addOnClickListener(R.id.tvAppraise)

        var options = RequestOptions()
        // The icon URL is a fixed prefix plus app_img, and Glide is started with the application
        // context.
        Glide.with(AppBaseContext.instance.application)
                .load("https://host.example/api/app" + item.app_img)
                .apply(options)
                .into(helper.getView<ImageView>(R.id.appImg))
    }
}
