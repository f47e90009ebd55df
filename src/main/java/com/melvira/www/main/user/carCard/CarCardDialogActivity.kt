/*
 * Adds one license plate to the list of plates already bound and sends the whole list to the
 * server. The list comes in through the start intent and is read in initView. The submit handler
 * checks the typed plate, appends it, joins the list with commas and calls bindingCarCard. On
 * success the updated list is posted over EventBus and the screen closes. On a failed or errored
 * request the appended plate is removed again, so the list goes back to what was passed in.
 */
package com.melvira.www.main.user.carCard

import android.content.Context
import android.content.Intent
import com.melvira.www.R
import com.melvira.www.base.BaseActivity
import com.melvira.www.base.BaseApi
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.network.BaseStringCallback
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper
import com.melvira.www.util.view.LicensePlateView
import io.reactivex.Observable
import java.io.Serializable
import kotlinx.android.synthetic.main.dialog_import_carcard.*
import okhttp3.Call
import org.greenrobot.eventbus.EventBus

//绑定车卡
class CarCardDialogActivity : BaseActivity(), LicensePlateView.InputListener {


    /**
     * initView runs right after the layout is set, so carCardNumbers is filled before any submit
     * click can use it.
     */
    override fun setContentView() {
        setContentView(R.layout.dialog_import_carcard)
        initView()
    }

    fun initView() {
        carCardNumbers = intent.getStringArrayListExtra("carCardNumbers")
    }

    override fun initData() {
    }

    override fun initPresent() {
        activity_lpv.setInputListener(this)
        activity_lpv.setKeyboardContainerLayout(activity_lpv1)
        activity_lpv.showLastView()
        activity_lpv.hideLastView()

        submit.setOnClickListener {
            if (activity_lpv.editContent.isNullOrEmpty()){
                UIHelper.showToastAsCenter(this, "请输入车牌号")
                return@setOnClickListener
            }

            // Input shorter than seven characters is rejected; seven or more is accepted.
            if (activity_lpv.editContent.length<7){
                UIHelper.showToastAsCenter(this, "请输入正确车牌号")
                return@setOnClickListener
            }
            activity_lpv.editContent
            // The plate is appended before the request is sent; both failure paths remove it from
            // the end of the list.
            carCardNumbers.add(activity_lpv.editContent)

            // Joins the plates with commas and no comma at the end, so ["P1","P2"] becomes
            // "P1,P2".
            carCardNumbers?.let {
                val sb = StringBuffer()
                it.forEachIndexed { index, plate ->
                    sb.append(plate)
                    if (index != it.size - 1) {
                        sb.append(",")
                    }

                }
                bindingCarCard(sb.toString())
            }

        }
        cancel.setOnClickListener {
            finish()
        }
    }


    override fun onViewClick() {
    }

    override fun inputComplete(content: String?) {
    }

    override fun deleteContent() {
    }

    private fun bindingCarCard(carCardStr: String) {
        UIHelper.showCustomLoadingDialog(this, false)
        // The call is built inside map so that it runs under BaseApi's scheduler; the call is then
        // executed in subscribe.
        Observable.just(carCardStr).map { cardStr -> RemoteApiClient.bindingCarCard(cardStr) }
            .compose(BaseApi.getScheduler(this)).subscribe { call ->
                call.execute(object : BaseStringCallback(this@CarCardDialogActivity) {
                    override fun succeed(response: String?): Int {
                        UIHelper.closeCustomLoadingProgress()
                        val baseHttpResponse = GsonUtil.COMMON_GSON.gson.fromJson(response, BaseHttpResponse::class.java)
                        if (baseHttpResponse.success) {
                            val carCardNumbersEvent = CarCardActivity.CarCardNumbersEvent()
                            carCardNumbersEvent.carCardNumbers = carCardNumbers
                            UIHelper.showToastAsCenter(context, "绑定成功")
                            // The event carries the full list, including the new plate, to whoever
                            // listens for CarCardNumbersEvent.
                            EventBus.getDefault().post(carCardNumbersEvent)
                            finish()
                        } else {
                            UIHelper.showToastAsCenter(context, "绑定失败，请重试")
                            // Dropping the last entry removes the plate appended on submit, so a
                            // retry does not add it twice.
                            carCardNumbers.removeAt(carCardNumbers.size - 1)
                        }
                        // Throws if the parsed response has no code.
                        return baseHttpResponse.code!!
                    }

                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        super.onError(call, e, id)
                        UIHelper.closeCustomLoadingProgress()
                        carCardNumbers.removeAt(carCardNumbers.size - 1)
                    }
                })
            }
    }

    /**
     * Starts empty and is replaced in initView by the list from the intent.
     */
    var carCardNumbers: ArrayList<String> = ArrayList()

    companion object {
        fun start(context: Context, carCardNumbers: ArrayList<String>) {
            val intent = Intent(context, CarCardDialogActivity::class.java)
            // NEW_TASK allows start to be called with a context that is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("carCardNumbers", carCardNumbers as Serializable)
            context.startActivity(intent)
        }
    }

}
