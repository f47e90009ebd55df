/*
 * Binds each FunctionsBean as a row showing app_name, with clLayout as a clickable child. A row is
 * styled either selected (shadow image, c99 text, visible tvLeft) or unselected (c97 background,
 * c_32 text, hidden tvLeft). convert picks the style from the item's selector flag, while
 * selectItem restyles every holder seen so far by its current layoutPosition.
 */
package com.melvira.www.function.more

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvira.www.R
import com.melvira.www.main.home.model.FunctionsBean

class LeftAdapter(var list: ArrayList<FunctionsBean>) : BaseQuickAdapter<FunctionsBean, BaseViewHolder>(
    R.layout.item_left_list, list
) {
    /**
     * Every holder convert has bound, once each; selectItem restyles each one by the position it
     * now shows.
     */
    private var viewHolder = ArrayList<BaseViewHolder>()

    override fun convert(helper: BaseViewHolder, item: FunctionsBean) {
        // Holders are recycled and rebound to other items, so this check keeps one entry per
        // holder.
        if (!viewHolder.contains(helper)) viewHolder.add(helper)
        helper.addOnClickListener(R.id.clLayout)
        helper.setText(R.id.tvName, item.app_name)
        if (item.selector) trueSelected(helper)
        else falseSelected(helper)
    }

    /**
     * Changes only the views and leaves each item's selector as it was, so a later rebind styles
     * rows by selector again; selectItem(2) marks only the holder now at position 2.
     */
    fun selectItem(position: Int) {
        for (helper in viewHolder) {
            if (position == helper.layoutPosition)
                trueSelected(helper)
            else
                falseSelected(helper)
        }
    }

    private fun trueSelected(helper: BaseViewHolder){
        helper.setBackgroundRes(R.id.clLayout, R.mipmap.ic_bg_shadow)
        helper.setTextColor(
            R.id.tvName, ContextCompat.getColor(mContext,R.color.c99)
        )
        helper.setVisible(R.id.tvLeft,true)
    }

    private fun falseSelected(helper: BaseViewHolder){
        helper.setBackgroundColor(
            R.id.clLayout, ContextCompat.getColor(mContext,R.color.c97))
        helper.setTextColor(
            R.id.tvName, ContextCompat.getColor(mContext,R.color.c_32)
        )
        helper.setVisible(R.id.tvLeft,false)
    }
}
