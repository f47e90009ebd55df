/*
 * Renders each VegetableTypeBeanItem as a named label whose text colour and background follow its
 * isSelect flag.
 */
package com.melvira.www.function.index.fragments.vegetables

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvira.www.R

class RvTitleAdapter(
    data: MutableList<VegetableTypeBeanItem>,
    @LayoutRes layout: Int,
) : BaseQuickAdapter<VegetableTypeBeanItem, BaseViewHolder>(layout, data) {

    override fun convert(helper: BaseViewHolder, item: VegetableTypeBeanItem) {
        helper.setText(R.id.name,item.name)
        // Both branches set the text colour and the background, so a recycled view never keeps the
        // previous item's selected look; resource 0 removes the background entirely.
        if (item.isSelect){
            helper.setTextColor(R.id.name,ContextCompat.getColor(mContext, R.color.c_blue_bg))
                .setBackgroundRes(R.id.name,R.drawable.shape_bg_f8f8fa_radius_15)
        }else{
            helper.setTextColor(R.id.name,ContextCompat.getColor(mContext, R.color.c_66))
                .setBackgroundRes(R.id.name,0)
        }
    }
}
