/*
 * Binds each FoodMarketItem to a price row in a RecyclerView list, striping the rows and colouring
 * the price change by its sign.
 */
package com.melvira.www.function.index.fragments.vegetables

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvira.www.R

class RvContentListAdapter(
    data: MutableList<FoodMarketItem>,
    @LayoutRes layout: Int
) : BaseQuickAdapter<FoodMarketItem, BaseViewHolder>(layout, data) {

    override fun convert(helper: BaseViewHolder, item: FoodMarketItem?) {
        item?.let {
            // Both branches set a colour because rows are recycled and must not keep an old
            // background; even positions such as 0 and 2 get the tinted background, odd ones
            // white.
            if (helper.layoutPosition % 2 == 0) {
                helper.setBackgroundColor(R.id.outLayout, ContextCompat.getColor(mContext, R.color.c_eafe))
            } else {
                helper.setBackgroundColor(R.id.outLayout, ContextCompat.getColor(mContext, R.color.white))
            }
            helper.setText(R.id.product_name,it.shopName)
            helper.setText(R.id.tvDayPrice,"${it.shopPrice}元")
            helper.setText(R.id.tvOldPrice,"${it.oldShopPrice}元")
            helper.setText(R.id.tvUpAndDown,"${it.priceIncrease}元")

            // These checks run after the texts above, so an empty value replaces the suffixed text
            // with 无; a null priceIncrease would otherwise show as null元.
            if (it.priceIncrease.isNullOrEmpty()){
                helper.setText(R.id.tvUpAndDown,"无")
            }
            if (it.oldShopPrice.isNullOrEmpty()){
                helper.setText(R.id.tvOldPrice,"无")
            }
            if (it.shopPrice.isNullOrEmpty()){
                helper.setText(R.id.tvDayPrice,"无")
            }
            // The colour is chosen from the text: "-1.5" turns red, "0.0" blue and "2.3" green; a
            // null increase leaves the colour unchanged.
            it.priceIncrease?.let { increase ->
                if (increase.contains("-")) {
                    helper.setTextColor(R.id.tvUpAndDown, ContextCompat.getColor(mContext, R.color.c_red_j))
                } else if(increase.contains("0.0")){
                    helper.setTextColor(R.id.tvUpAndDown, ContextCompat.getColor(mContext, R.color.c_blue_bg))
                } else {
                    helper.setTextColor(R.id.tvUpAndDown, ContextCompat.getColor(mContext, R.color.greenA))
                }
            }
        }
    }
}
