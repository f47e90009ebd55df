/*
 * Binds each Row to a row built from adapter_news_comment_list. Each row shows the commond text
 * and a creation time reformatted by dateToStrLong. convert wraps both setText calls in one try
 * block. If parsing fails, the exception is printed and tv_time is not set for that row.
 */
package com.melvira.www.function.message.adapter

import android.content.Context
import android.view.LayoutInflater

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvira.www.R
import com.melvira.www.function.webview.Row

import java.text.ParseException
import java.text.SimpleDateFormat

class NewsCommentCenterAdapter(val context: Context, var list: ArrayList<Row>?) : BaseQuickAdapter<Row, BaseViewHolder>(R.layout.adapter_news_comment_list, list) {

    private var messageInterface: MessageCenterInterface? = null

    val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun convert(helper: BaseViewHolder, item: Row?) {
        item?.let {
            try {
                helper.setText(R.id.tv_context, it.commond)
                helper.setText(R.id.tv_time, dateToStrLong(it.createtime))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Converts "yyyy-MM-dd HH:mm:ss" into "MM-dd HH:mm"
    @Throws(ParseException::class)
    fun dateToStrLong(strDate:String) : String?{
        // New formatters are built on every call. parse throws ParseException when the text lacks
        // the full date-and-time pattern, such as a date-only value, and convert's catch absorbs
        // it.
        var timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val dateformat = SimpleDateFormat( "MM-dd HH:mm");
        val dt= timeFormat.parse(strDate);

        return  dateformat.format(dt);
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
