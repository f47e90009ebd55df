/*
 * Shows each plate string in a list row with one character per cell, and registers the row's
 * delete button as a child-click target of the adapter.
 */
package com.melvira.www.main.user.carCard

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvira.www.R

class CarCardListAdapter(mutableList: MutableList<String>) :BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_carcard_list, mutableList){

    private val VIEW_IDS = intArrayOf(R.id.item_code_iv1, R.id.item_code_iv2, R.id.item_code_iv3, R.id.item_code_iv4, R.id.item_code_iv5, R.id.item_code_iv6, R.id.item_code_iv7, R.id.item_code_iv8)

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.addOnClickListener(R.id.deleteCar)
        val chars = item.toCharArray()
        // A seven-character plate fills cells 1 to 7 and blanks cell 8; characters after the
        // eighth are not shown.
        for (index in VIEW_IDS.indices) {
            if (chars.size > index) {
                helper.setText(VIEW_IDS[index], chars[index].toString())
            } else {
                helper.setText(VIEW_IDS[index], "")
            }
        }
    }
}
