/*
 * Shows each vegetable type as a row whose tvSort text view gets the item name and a color and
 * background chosen by its isSelect flag. The adapter only reads that flag, so a change in
 * selection appears once the row is bound again.
 */
package com.melvira.www.util.view.popwindow

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvira.www.R
import com.melvira.www.function.index.fragments.vegetables.VegetableTypeBeanItem

class PopWindowsAdapter(data: MutableList<VegetableTypeBeanItem>, @LayoutRes layout: Int) : BaseQuickAdapter<VegetableTypeBeanItem, BaseViewHolder>(layout, data) {
    override fun convert(helper: BaseViewHolder, item: VegetableTypeBeanItem) {
        // Both branches set the color and the background because row views are reused, and a row
        // styled for a selected item would otherwise keep that look.
        if (item.isSelect){
            helper.setTextColor(R.id.tvSort, ContextCompat.getColor(mContext, R.color.white))
            helper.setBackgroundRes(R.id.tvSort, R.drawable.selector_btn_bg)
        } else{
            helper.setTextColor(R.id.tvSort, ContextCompat.getColor(mContext, R.color.c92))
            helper.setBackgroundRes(R.id.tvSort, R.drawable.selector_btn_c56_bg)
        }
        helper.setText(R.id.tvSort, item.name)
    }
}
