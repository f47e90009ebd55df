/*
 * Binds block entries into classtab rows, loading into ivPhoto the image variant whose version and
 * display size match the fixed values below.
 */
package com.melvira.www.main.home.view

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvira.www.R
import com.melvira.www.main.home.model.BlockData

import java.util.ArrayList

class HomeClassTabAdapter(data: ArrayList<BlockData>) : BaseQuickAdapter<BlockData, BaseViewHolder>(
    R.layout.adapter_classtab_item,data
) {
     private val version: String = "1.0.0"
     private val size: String = "411*222"
    override fun convert(helper: BaseViewHolder, item: BlockData) {
        val options = RequestOptions().error(R.mipmap.ic_h_perch)
            .placeholder(R.mipmap.ic_h_perch)
        // Every matching variant starts a load into the same ImageView, so Glide keeps only the
        // last one; with no match, no load is issued.
        for (image in item.image) {
            if (image.version == version && image.displaysize == size) {
               Glide.with(mContext).load(image.url)
                    .override(411, 222)
                    .apply(options).into(helper.itemView.findViewById<ImageView>(R.id.ivPhoto))
            }
        }
    }
}
