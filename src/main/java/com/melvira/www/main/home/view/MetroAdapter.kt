/*
 * Binds metro line rows showing station, first time and last time, and styles the first row apart
 * from the rest. Position 0 gets c99 text, the bg_teff_radius20 background and 13/3 padding on all
 * three fields. Later rows get c_33 text, a left-only station padding of 10 and the same 13/3
 * padding on the time fields. Every text is trimmed before display.
 */
package com.melvira.www.main.home.view

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvira.www.R
import com.melvira.www.main.home.model.Line
import com.melvira.www.util.UIHelper

class MetroAdapter(bean: MutableList<Line>) :
    BaseQuickAdapter<Line, BaseViewHolder>(R.layout.adapter_metro, bean) {
    var options = RequestOptions()

    override fun convert(helper: BaseViewHolder, item: Line?) {
        if (item != null) {
            // The branch is chosen by layoutPosition, not by the item, so whichever item sits at
            // position 0 takes this style.
            if (helper.layoutPosition == 0) {
                // station, begin and end must be non-null, or trim throws.
                helper.setText(R.id.tvStation, item.station.trim())
                helper.setText(R.id.tvStartTime, item.begin.trim())
                helper.setText(R.id.tvEndTime, item.end.trim())
                helper.setTextColor(
                    R.id.tvStation,
                    ContextCompat.getColor(mContext, R.color.c99)
                )
                helper.setTextColor(
                    R.id.tvEndTime,
                    ContextCompat.getColor(mContext, R.color.c99)
                )
                helper.setTextColor(
                    R.id.tvStartTime,
                    ContextCompat.getColor(mContext, R.color.c99)
                )
                helper.setBackgroundRes(R.id.tvStation, R.drawable.bg_teff_radius20)
                helper.setBackgroundRes(R.id.tvEndTime, R.drawable.bg_teff_radius20)
                helper.setBackgroundRes(R.id.tvStartTime, R.drawable.bg_teff_radius20)
                // Station, start and end all get dip2Pixel(13) horizontal and dip2Pixel(3)
                // vertical padding in this row.
                helper.getView<TextView>(R.id.tvStation)
                    .setPadding(UIHelper.dip2Pixel(13), UIHelper.dip2Pixel(3), UIHelper.dip2Pixel(13), UIHelper.dip2Pixel(3))
                helper.getView<TextView>(R.id.tvEndTime)
                    .setPadding(UIHelper.dip2Pixel(13), UIHelper.dip2Pixel(3), UIHelper.dip2Pixel(13), UIHelper.dip2Pixel(3))
                helper.getView<TextView>(R.id.tvStartTime)
                    .setPadding(UIHelper.dip2Pixel(13), UIHelper.dip2Pixel(3), UIHelper.dip2Pixel(13), UIHelper.dip2Pixel(3))

            } else {
                // The station padding is set again here because a recycled view may still carry
                // the first row's 13/3 padding; it becomes left 10 and zero elsewhere.
                helper.getView<TextView>(R.id.tvStation)
                    .setPadding(UIHelper.dip2Pixel(10), UIHelper.dip2Pixel(0), UIHelper.dip2Pixel(0), UIHelper.dip2Pixel(0))
                helper.setText(R.id.tvStation, item.station.trim())
                helper.setText(R.id.tvStartTime, item.begin.trim())
                helper.setText(R.id.tvEndTime, item.end.trim())
                // Colours are set in both branches, so a row bound once at position 0 and rebound
                // elsewhere switches from c99 to c_33.
                helper.setTextColor(
                    R.id.tvStation,
                    ContextCompat.getColor(mContext, R.color.c_33)
                )
                helper.setTextColor(
                    R.id.tvEndTime,
                    ContextCompat.getColor(mContext, R.color.c_33)
                )
                helper.setTextColor(
                    R.id.tvStartTime,
                    ContextCompat.getColor(mContext, R.color.c_33)
                )

                // The time fields get the same padding as in the first row.
                helper.getView<TextView>(R.id.tvEndTime)
                    .setPadding(UIHelper.dip2Pixel(13), UIHelper.dip2Pixel(3), UIHelper.dip2Pixel(13), UIHelper.dip2Pixel(3))
                helper.getView<TextView>(R.id.tvStartTime)
                    .setPadding(UIHelper.dip2Pixel(13), UIHelper.dip2Pixel(3), UIHelper.dip2Pixel(13), UIHelper.dip2Pixel(3))
            }
        }

    }


}
