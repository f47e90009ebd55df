/*
 * Binds each Item into a list row: title, a status label and color, a status icon, play-icon
 * visibility, and start and end times. convert picks one of three progress strings and styles the
 * row for it. It then formats both timestamps through dateToStrLong, which parses an ISO-style UTC
 * string and reprints it as month-day hour:minute in the device's zone. A click listener can be
 * stored through setMessageInterface.
 */
package com.melvira.www.function.liveVideo

import android.content.Context
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvira.www.R
import java.text.SimpleDateFormat

class LiveVideoAdapter(val context: Context, list:ArrayList<Item>?) : BaseQuickAdapter<Item, BaseViewHolder>(R.layout.adapter_live_video_container, list) {
    private var messageInterface: MessageCenterInterface? = null
    val inflater: LayoutInflater = LayoutInflater.from(context)

    var list: ArrayList<Item>? = list

    /**
     * A null item binds nothing; a progress matching none of the three strings leaves the status
     * text empty.
     */
    override fun convert(helper: BaseViewHolder, item: Item?) {
        // 根据数据来渲染item控件
        item?.let {
            helper.setText(R.id.tv_title, "视频会议:"+it.name)
            var status = ""
            if (it.progress == "OnGoing") {
                //进行中
                helper.setTextColor(
                    R.id.tv_status, ContextCompat.getColor(
                        mContext,
                        R.color.c_green_379
                    )
                )
                helper.setImageResource(R.id.ivType, R.mipmap.ic_going)
                // Here the flag means visible: the play icon shows for ongoing items and is gone
                // for the other two states.
                helper.setGone(R.id.ivPlay, true)
                status = "进行中"
            } else if (it.progress == "Finished") {
                //结束
                helper.setTextColor(
                    R.id.tv_status, ContextCompat.getColor(
                        mContext,
                        R.color.c_8f
                    )
                )
                helper.setTextColor(
                    R.id.tv_start_Time, ContextCompat.getColor(
                        mContext,
                        R.color.c_8f
                    )
                )
                helper.setTextColor(
                    R.id.tv_end_Time, ContextCompat.getColor(
                        mContext,
                        R.color.c_8f
                    )
                )
                helper.setTextColor(
                    R.id.tv_title, ContextCompat.getColor(
                        mContext,
                        R.color.c_8f
                    )
                )
                helper. setImageResource(R.id.ivType, R.mipmap.ic_finish)
                helper.setGone(R.id.ivPlay, false)
                status = "已结束"
            } else if (it.progress == "NotStart") {
                //未开始

                helper.setTextColor(
                    R.id.tv_status, ContextCompat.getColor(
                        mContext,
                        R.color.c_blue_73FF
                    )
                )
                helper.setImageResource(R.id.ivType, R.mipmap.ic_not_start)
                helper.setGone(R.id.ivPlay, false)
                status = "未开始"
            }
            helper.setText(R.id.tv_status, status)

            // Both timestamps are asserted non-null, so an item missing either one throws during
            // binding.
            var startTime =dateToStrLong( it.startedAt!!)
            var endTime = dateToStrLong( it.endedAt!!)

            helper.setText(R.id.tv_start_Time, "开始时间:$startTime")
            helper.setText(R.id.tv_end_Time, "结束时间:$endTime")

        }

    }


     fun dateToStrLong(strDate: String): String? {

        // Turning the trailing Z into a zone name lets the pattern's Z field read it; input
        // without milliseconds does not match, and parse throws ParseException.
        var utc =strDate.replace("Z"," UTC")
        var utcFormat =  SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z")

         // Formats in the default time zone and locale, dropping the year and seconds.
         var mask =  SimpleDateFormat("MM-dd HH:mm")
        return mask.format(utcFormat.parse(utc))

    }

    /**
     * Passing null clears the stored listener.
     */
    fun setMessageInterface(listener: MessageCenterInterface?) {
        messageInterface = listener
    }

    interface MessageCenterInterface {
        fun itemClick(position: Int)
    }
}
