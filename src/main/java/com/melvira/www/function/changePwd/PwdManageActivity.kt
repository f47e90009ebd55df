/*
 * Password management screen that asks the server whether the member still lacks a password, then
 * shows either a single set-password row or the change and forget rows with their divider. The
 * request and the row click listeners are set up in onViewClick, and each row opens its own screen
 * through ActivityIntel. The Activity is registered on EventBus from initData until onDestroy, so
 * a SettingEvent posted after a password is set switches the rows to the change/forget layout
 * without a new request.
 */
package com.melvira.www.function.changePwd

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.melvira.www.R
import com.melvira.www.base.BaseActivity
import com.melvira.www.base.BaseHttpPageResponse
import com.melvira.www.event.SettingEvent
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PwdManageActivity : BaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_pwd_manage)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PwdManageActivity::class.java))
        }
    }

    override fun initData() {
        // Must be paired with the unregister in onDestroy: without registering, settingPwdSuccess
        // is never delivered, and without the unregister the bus keeps a reference to the
        // destroyed Activity.
        EventBus.getDefault().register(this)
    }


    override fun initPresent() {

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewClick() {
        // A successful response means no password has been set yet: only offer "set password"
        RemoteApiClient.exitFirstMember(object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                // The body is read as BaseHttpPageResponse, and only its success flag decides
                // which rows show.
                val baseResult = GsonUtil.COMMON_GSON.gson.fromJson(response, BaseHttpPageResponse::class.java)
                if (baseResult.success) {
                    val settingPwdRow = findViewById<ConstraintLayout>(R.id.clSettingPwd)
                    settingPwdRow.visibility = View.VISIBLE
                    val lineTwo = findViewById<View>(R.id.lineTwo)
                    lineTwo.visibility = View.GONE
                    val changePwdRow = findViewById<ConstraintLayout>(R.id.clChangePwd)
                    changePwdRow.visibility = View.GONE
                    val forgetPwdRow = findViewById<ConstraintLayout>(R.id.clForgetPwd)
                    forgetPwdRow.visibility = View.GONE
                } else {
                    val settingPwdRow = findViewById<ConstraintLayout>(R.id.clSettingPwd)
                    settingPwdRow.visibility = View.GONE
                    val lineTwo = findViewById<View>(R.id.lineTwo)
                    lineTwo.visibility = View.VISIBLE

                    val changePwdRow = findViewById<ConstraintLayout>(R.id.clChangePwd)
                    changePwdRow.visibility = View.VISIBLE
                    val forgetPwdRow = findViewById<ConstraintLayout>(R.id.clForgetPwd)
                    forgetPwdRow.visibility = View.VISIBLE
                }

            }

            // On a network or server failure only a toast appears, and the rows keep whatever
            // visibility the layout gives them.
            override fun onError(call: Call?, e: Exception?, id: Int) {
                UIHelper.showToastAsCenter(this@PwdManageActivity, "服务器出错,请检查网络")

            }
        })
        // Listeners are attached right after the request is sent, before any answer arrives; rows
        // that end up hidden simply cannot be tapped.
        val settingPwdRow = findViewById<ConstraintLayout>(R.id.clSettingPwd)
        settingPwdRow.setOnClickListener {
            ActivityIntel.gotoSettingPassWord(this@PwdManageActivity)
        }

        val changePwdRow = findViewById<ConstraintLayout>(R.id.clChangePwd)
        changePwdRow.setOnClickListener {
            ActivityIntel.gotoChangePassWord(this@PwdManageActivity)
        }
        val forgetPwdRow = findViewById<ConstraintLayout>(R.id.clForgetPwd)
        forgetPwdRow.setOnClickListener {
            ActivityIntel.forgetPassWord(this@PwdManageActivity)
        }


        val title = findViewById<TextView>(R.id.titleName)
        title.text = "密码管理"
        val backIv = findViewById<TextView>(R.id.ivBack)
        backIv.setOnClickListener { finish() }
    }

    /**
     * Delivered on the main thread because it changes view visibility; the rows end in the same
     * state as the non-success branch above.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun settingPwdSuccess(settingEvent: SettingEvent) {
        val settingPwdRow = findViewById<ConstraintLayout>(R.id.clSettingPwd)
        settingPwdRow.visibility = View.GONE
        val lineTwo = findViewById<View>(R.id.lineTwo)
        lineTwo.visibility = View.VISIBLE
        val changePwdRow = findViewById<ConstraintLayout>(R.id.clChangePwd)
        changePwdRow.visibility = View.VISIBLE
        val forgetPwdRow = findViewById<ConstraintLayout>(R.id.clForgetPwd)
        forgetPwdRow.visibility = View.VISIBLE

    }

}
