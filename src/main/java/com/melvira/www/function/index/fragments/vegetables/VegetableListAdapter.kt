/*
 * Fills each row of a vegetable list from one VegetableTypeBeanItem, writing four of its fields as
 * text into fixed view ids of the given row layout.
 */
package com.melvira.www.function.index.fragments.vegetables

import androidx.annotation.LayoutRes

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvira.www.R

class VegetableListAdapter constructor(data: VegetableTypeBean, @LayoutRes layout: Int) : BaseQuickAdapter<VegetableTypeBeanItem, BaseViewHolder>(layout, data) {
    override fun convert(helper: BaseViewHolder, item: VegetableTypeBeanItem?) {
        // A null item sets nothing, so the row keeps whatever text it held before.
        item?.let {
            helper.setText(R.id.tvContent,it.goods_name.toString())
                    .setText(R.id.tvDayPrice,it.level.toString())
                    .setText(R.id.tvOldPrice,it.goods_unit.toString())
                    .setText(R.id.tvUpAndDown,it.shop_price.toString())
        }
    }

}
