/*
 * Binds each MessageListBean in the list to a row built from adapter_message_center.
 * BaseQuickAdapter calls convert for each visible row. convert fills in the title, the description
 * and a shortened creation time. It also shows or hides a dot view depending on the read flag.
 */
package com.melvira.www.function.message.adapter

import android.content.Context
import android.view.LayoutInflater

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvira.www.R
import com.melvira.www.function.message.bean.MessageListBean

class MessageCenterAdapter(val context: Context, var list: ArrayList<MessageListBean>?) : BaseQuickAdapter<MessageListBean, BaseViewHolder>(R.layout.adapter_message_center, list) {

    private var messageInterface: MessageCenterInterface? = null

    val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun convert(helper: BaseViewHolder, item: MessageListBean?) {
        item?.let {
            // Show at most the first 10 characters (the date part) of the timestamp
            val time = if (!it.createtime.isNullOrEmpty()) {
                // The end index is capped at the string length, so a 19-character timestamp keeps
                // 10 characters and a 7-character one is shown whole without throwing.
                it.createtime.substring(0, if (it.createtime.length >= 10)
                    10
                else
                    it.createtime.length)
            } else {
                ""
            }
            helper.setText(R.id.tv_title, it.message_title)
            helper.setText(R.id.tv_context, it.message_des)
            helper.setText(R.id.tv_time, time)
            // In this BaseViewHolder, the boolean passed to setGone means visible, so isread 1
            // hides the idot view and any other value shows it.
            if (it.isread == 1) {
                helper.setGone(R.id.idot, false)
            } else {
                helper.setGone(R.id.idot, true)
            }
        }
    }

    fun setMessageInterface(messageInterface: MessageCenterInterface?) {
        this.messageInterface = messageInterface
    }

    /**
     * Callback contract that receives the position of a clicked row.
     */
    interface MessageCenterInterface {
        fun itemClick(position: Int)
    }
}
