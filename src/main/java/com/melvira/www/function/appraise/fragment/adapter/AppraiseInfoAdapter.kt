/*
 * Binds each InfoRow into item_appraise_info_list: nickname, creation time and message go to three
 * text views, and service_manner sets the stars of a RatingBar.
 */
package com.melvira.www.function.appraise.fragment.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvira.www.R
import com.melvira.www.function.appraise.fragment.InfoRow
import com.melvira.www.util.view.RatingBar

class AppraiseInfoAdapter(mutableList: List<InfoRow>) :
    BaseQuickAdapter<InfoRow, BaseViewHolder>(R.layout.item_appraise_info_list,mutableList) {


    override fun convert(helper: BaseViewHolder, item: InfoRow) {
        helper.setText(R.id.tvTime,item.nickName ?: "")
        helper.setText(R.id.tv1,item.create_time)
        helper.setText(R.id.textView2,item.message_des)
        val rating =  helper.getView<RatingBar>(R.id.rating)
        rating.setSelectedNumber(item.service_manner)
        // Disabled so the stars only show the stored score and touches cannot change it.
        rating.isEnabled = false
    }

}
