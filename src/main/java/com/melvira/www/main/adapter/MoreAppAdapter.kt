/*
 * Fills each row of a BaseQuickAdapter list from a FunctionsBean: the name and introduction go
 * into two text views, and app_img is loaded into the image with Glide, using the same drawable as
 * placeholder and error image.
 */
package com.melvira.www.main.adapter

import android.widget.ImageView
import androidx.annotation.LayoutRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvira.www.R
import com.melvira.www.main.home.model.FunctionsBean

class MoreAppAdapter(data: List<FunctionsBean>, @LayoutRes layoutBody: Int) : BaseQuickAdapter<FunctionsBean, BaseViewHolder>(layoutBody, data) {

    override fun convert(helper: BaseViewHolder, item: FunctionsBean) {
        helper.setText(R.id.appName, item.app_name)
        helper.setText(R.id.appTitle, item.app_introduction)
        val img = helper.getView<ImageView>(R.id.modelImg)
        var optionsImg = RequestOptions().error(R.mipmap.ic_zw).placeholder(R.mipmap.ic_zw)
        // A value containing "http" is loaded as given; any other value is taken as a path
        // appended to the fixed API base, so "/a.png" becomes that base plus "/a.png".
        if (item.app_img.contains("http")){
            Glide.with(mContext).load(item.app_img).apply(optionsImg).into(img)
        }else{
            Glide.with(mContext).load("https://app-portal.example/api/app${item.app_img}").apply(optionsImg).into(img)
        }
    }
}
