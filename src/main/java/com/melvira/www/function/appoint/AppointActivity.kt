/*
 * Runs an appointment-booking screen where the user picks a date, then a time slot, and then
 * submits both to the server. The date comes from a bottom popup held in `dateWindows`, which also
 * fills the `ContentTop` text view and keeps the chosen day. The time slots are fetched for that
 * date and shown in a picker that is built once and refilled on each fetch. The chosen slot is
 * stored in `appointTime` and written into `ContentBottom`. Submitting checks both placeholder
 * texts, then posts the date and slot bounds as JSON; the screen closes only when the server
 * reports success.
 */
package com.melvira.www.function.appoint

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseActivity
import com.melvira.www.base.BaseApi
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.main.feedback.OptionsPickerInfo
import com.melvira.www.network.BaseStringCallback
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper
import com.melvira.www.util.view.pickerview.OptionsPickerView
import com.melvira.www.util.view.popwindow.PopupWindowUtils

import io.reactivex.Observable

import okhttp3.Call

import org.json.JSONObject

import java.util.Calendar
import java.util.Date

class AppointActivity : BaseActivity() {

    /**
     * Holds the first 11 characters of the chosen slot in the form "HH:MM-HH:MM"; `addYy` later
     * splits it into start and end times.
     */
    private var appointTime :String? = null
    /**
     * Created on the first `showTimeDialog` call and reused after that, so its select listener
     * must read `optionsPickerData` instead of capturing a list.
     */
    var pvOptions: OptionsPickerView<*>? = null
    private var day = -1
    /**
     * Built with the activity as its context at construction time; both `showDateDialog` and the
     * hour filter in `showTimeDialog` rely on this single instance.
     */
    private var dateWindows = PopupWindowUtils(this)

    override fun setContentView() {
        setContentView(R.layout.activity_appoint)
        val titleName: TextView? = findViewById(R.id.titleName)
        titleName!!.text = "预约信息"
    }

    override fun initPresent() {

    }

    override fun initData() {

    }

    override fun onViewClick() {
        val ivBack = findViewById<TextView>(R.id.ivBack)
        ivBack.setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.ContentTop).setOnClickListener {
            showDateDialog()
        }

        findViewById<ImageView>(R.id.rightTop).setOnClickListener {
            showDateDialog()
        }

        findViewById<TextView>(R.id.ContentBottom).setOnClickListener {
            getSyyyrs()
        }

        findViewById<ImageView>(R.id.rightBottom).setOnClickListener {
            getSyyyrs()
        }

        val btn = findViewById<Button>(R.id.Btn)
        btn.setOnClickListener {
            addYy()
        }
    }


    /**
     * Builds the date popup through `setDateWindow` on the first call, passing the root layout,
     * both text views and `day`; once `popupWindow` exists, later calls only show it again at the
     * bottom.
     */
    private fun showDateDialog() {
        if (dateWindows.popupWindow != null) {
            dateWindows.popupWindow.showAtLocation(findViewById<ConstraintLayout>(R.id.layout), Gravity.BOTTOM, 0, 0)
        } else {
            dateWindows.setDateWindow(findViewById(R.id.layout),findViewById(R.id.ContentTop),
                    findViewById(R.id.ContentBottom),day)
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AppointActivity::class.java))
        }
    }


    /**
     * Fetches the free time slots for the chosen date. Nothing is fetched while `ContentTop` still
     * shows its placeholder prompt.
     */
    fun getSyyyrs() {
        if (findViewById<TextView>(R.id.ContentTop).text == "请选择预约日期") {
            UIHelper.showToastAsCenter(this, "请选择预约日期")
        } else {

            // The year and month markers become hyphens and the day marker is dropped, so a
            // "Y年M月D日" text is sent as "Y-M-D".
            Observable.just(findViewById<TextView>(R.id.ContentTop).text.toString().replace("年", "-").replace("月", "-").replace("日", ""))
                    .map { RemoteApiClient.getSyyyrs(it) }
                    .compose(BaseApi.getScheduler())
                    .subscribe { it.execute(object : BaseStringCallback(this@AppointActivity) {
                        override fun succeed(response: String?): Int {
                            val entity = GsonUtil.COMMON_GSON.gson.fromJson(response, AppointTimeDesModel::class.java)
                            if (entity.success) {
                                showTimeDialog(entity.data)
                            } else {
                                UIHelper.showToastAsCenter(AppBaseContext.mContext, entity.message)
                            }
                            // The parsed code becomes the return value of `succeed`.
                            return entity.code.toInt()
                        }

                        override fun onError(call: Call?, e: Exception?, id: Int) {
                            super.onError(call, e, id)
                            // When a fetch fails but the picker was built earlier, the last loaded
                            // slot list is shown again instead of the error toast.
                            if (pvOptions != null) {
                                pvOptions!!.setPicker(optionsPickerData)
                                pvOptions!!.show()
                            } else {
                                UIHelper.showToastAsCenter(context, "服务器出错,请检查网络")
                            }
                        }
                    })
            }
        }
    }


    var optionsPickerData: List<OptionsPickerInfo> = ArrayList()
    /**
     * Rebuilds the option list from the server's slot strings and then shows the picker.
     */
    fun showTimeDialog(lists: List<String>) {

        val calendar = Calendar.getInstance()
        calendar.time = Date(System.currentTimeMillis())
        val newDay = calendar.get(Calendar.DAY_OF_MONTH)
        val hour = calendar.get(Calendar.HOUR_OF_DAY);
        val optionsPickerList = ArrayList<OptionsPickerInfo>()

        for (i in lists.indices) {
            // A null or empty entry ends the whole method, so no picker is shown for that response
            // at all.
            if (lists[i] == null || lists[i].isEmpty()) {
                return
            }
            try {
                // Filtering only applies when the selected day of the month equals today's and a
                // day has been chosen (-1 means none).
                if (newDay == dateWindows.getDay() && dateWindows.getDay() != -1) {
                    // Characters 6–8 of a slot string are its end hour. For example, with
                    // "09:00-10:00" the end hour is 10, so the slot is kept at 9 o'clock and
                    // dropped from 10 o'clock on.
                    val endHour = lists[i].substring(6, 8)
                    if (hour < endHour.toInt()) optionsPickerList.add(OptionsPickerInfo(lists[i], i, i))

                } else {
                    optionsPickerList.add(OptionsPickerInfo(lists[i], i, i))
                }

            } catch (e: Exception) {
                e.printStackTrace()
                optionsPickerList.add(OptionsPickerInfo(lists[i], i, i))
            }
        }
        optionsPickerData = optionsPickerList;
        if (pvOptions == null) {
            pvOptions = OptionsPickerView.Builder(this@AppointActivity,
                    OptionsPickerView.OnOptionsSelectListener { options1, options2, options3, v ->

                        val option = optionsPickerData[options1]
                        // `options1` indexes the current `optionsPickerData`, which was replaced
                        // just before `show()`.
                        if (option.pickerViewText.isNotBlank()) {
                            appointTime = option.pickerViewText.substring(0, 11)
                            findViewById<TextView>(R.id.ContentBottom).setText(appointTime)
                        }
                    }, R.layout.picker_options
            ).setDividerColor(ContextCompat.getColor(this@AppointActivity,R.color.c95))
                    .setTitleText("选择预约时间")
                    .setTitleBgColor(ContextCompat.getColor(this@AppointActivity,R.color.c_33))
                    .setSubmitText("确认")
                    .setSubmitColor(ContextCompat.getColor(this@AppointActivity,R.color.c73))//确定按钮文字颜色
                    .setCancelColor(ContextCompat.getColor(this@AppointActivity,R.color.c95))//取消按钮文字颜色
                    .setCancelText("取消")
                    .setTextColorCenter(ContextCompat.getColor(this@AppointActivity,R.color.black_color))
                    .setContentTextSize(17)//设置滚轮文字大小
                    .setLineSpacingMultiplier(2.0f)
                    .setTitleBgColor(ContextCompat.getColor(this@AppointActivity,R.color.white))//标题背景颜色
                    .isDialog(false)//是否显示为对话框样式
                    .build()


            // Assigns the dismiss action to the layout's own cancel button. This is done only
            // once, together with building the picker.
            pvOptions!!.findViewById<View>(R.id.btnCancel).setOnClickListener { pvOptions!!.dismiss() }

        }

        // Runs on every call, so a reused picker always shows the newest slot list.
        pvOptions!!.setPicker(optionsPickerData)
        pvOptions!!.show()

    }

    /**
     * 添加预约信息
     */
    fun addYy() {

        if (findViewById<TextView>(R.id.ContentTop).text == "请选择预约日期") {
            UIHelper.showToastAsCenter(this, "请选择预约日期")
            return
        }
        if (findViewById<TextView>(R.id.ContentBottom).text == "请选择预约时间") {
            UIHelper.showToastAsCenter(this, "请选择预约时间")
            return
        }

        val json = JSONObject()
        var startTime = ""
        var endTime = ""
        // With no slot stored, both times stay empty and only the date reaches the request.
        if (appointTime != null && appointTime!!.isNotEmpty()) {
            // Characters 0–5 give the start time and 6–11 the end time. For example, "09:00-10:00"
            // gives "09:00" and "10:00".
            startTime = appointTime!!.substring(0, 5)
            endTime = appointTime!!.substring(6, 11)
        }

        // Unlike in `getSyyyrs`, the day marker becomes a space, so each field reads "Y-M-D
        // 09:00:00" once the time and ":00" are appended.
        val date = findViewById<TextView>(R.id.ContentTop).text.toString().replace("年", "-").replace("月","-").replace("日"," ")
        json.put("begin_time", date+ startTime + ":00")
        json.put("end_time", date+endTime + ":00")

        Observable.just(json.toString())
                .map { RemoteApiClient.addYy(it) }
                .compose(BaseApi.getScheduler())
                .subscribe {
                    it.execute(object : BaseStringCallback(this@AppointActivity) {
                        override fun succeed(response: String?): Int {
                            val entity = GsonUtil.COMMON_GSON.gson.fromJson(response, BaseHttpResponse::class.java)
                            if (entity.success) {
                                UIHelper.showToastAsCenter(this@AppointActivity, "预约成功")
                                // The screen is closed only after the server confirms the booking;
                                // on failure it stays open and shows the server's message.
                                finish()
                            } else {
                                UIHelper.showToastAsCenter(this@AppointActivity, entity.message)
                            }
                            // This throws if the response has no code.
                            return entity.code!!

                        }
                    })
                }
    }


}
