/*
 * Binds each `AppointBean` to a list row, showing a fixed title, the time, the user name and a QR
 * code image.
 */
package com.melvira.www.function.appoint

import androidx.annotation.LayoutRes

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvira.www.R

class AppointAdapter(data: List<AppointBean>, @LayoutRes layoutBody: Int) : BaseQuickAdapter<AppointBean, BaseViewHolder>(layoutBody, data) {
    override fun convert(helper: BaseViewHolder, item: AppointBean) {


        helper.setText(R.id.titleName,"市民中心")
        helper.setText(R.id.tvTime,item.times)
        helper.setText(R.id.tvUserName,item.user_name)

        // A blank `qrcode` leaves the image view as it is, so no bitmap is built for it.
        if(!item.qrcode.isBlank()){
            helper.setImageBitmap(R.id.ivQcode,RQcodeUtil.getRQcode(item.qrcode))
        }
    }
}
