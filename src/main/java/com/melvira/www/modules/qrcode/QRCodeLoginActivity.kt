/*
 * Confirms a login QR code scanned elsewhere: the code arrives as the "code" intent extra and is
 * sent to RemoteApiClient.verifyLoginQRCode when the login button is pressed. Back and cancel
 * simply close the screen. After a parsed reply the screen always closes. It shows the server
 * message when that is non-empty, or otherwise a default success or expiry toast.
 */
package com.melvira.www.modules.qrcode

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseActivity
import com.melvira.www.base.BaseApi
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.StatusBarUtil
import com.melvira.www.util.UIHelper
import io.reactivex.Observable

class QRCodeLoginActivity : BaseActivity() {

    /**
     * 设置布局
     */
    override fun setContentView() {
        setContentView(R.layout.fragment_qrcode_login)
    }

    override fun onStart() {
        super.onStart()
        StatusBarUtil.setStatusBarDarkTheme(this, true)
    }

    /**
     * 初始化布局
     */
    override fun initPresent() {
        findViewById<TextView>(R.id.ivBack).setOnClickListener { finish() }

        findViewById<Button>(R.id.btn_login).setOnClickListener {
            setLogin()
        }

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { finish() }
    }

    private fun setLogin() {
        // The "url" extra put by start is not read here; only "code" is used.
        val qrCode = intent.getStringExtra("code")
        verifyLoginQRCode(qrCode)
    }

    /**
     * 验证二维码是否有效
     */
    fun verifyLoginQRCode(code: String) {
        // The request executes synchronously inside map, so it runs on whichever thread
        // getScheduler gives the upstream; the raw body string is what reaches subscribe.
        Observable.just("").map { _ ->
            RemoteApiClient.verifyLoginQRCode(code).execute().body()!!.string()
        }.compose(BaseApi.getScheduler(this)).subscribe({ r ->
            try {
                val model = GsonUtil.COMMON_GSON.gson.fromJson(r, BaseHttpResponse::class.java)
                if (model.success) {
                    if ((model.message!!.length) > 0) {
                        UIHelper.showToastAsCenter(AppBaseContext.mContext, model.message)
                    } else {
                        UIHelper.showToastAsCenter(AppBaseContext.mContext, "扫码登录成功")
                    }
                    finish()
                } else {
                    if ((model.message!!.length) > 0) {
                        UIHelper.showToastAsCenter(AppBaseContext.mContext, model.message)
                    } else {
                        UIHelper.showToastAsCenter(AppBaseContext.mContext, "二维码失效,请重试")
                    }
                    finish()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, {
            // getScheduler has shown the network toast and closed the loading dialog; the screen stays open.
        })
    }

    /**
     * 初始化数据
     */
    override fun initData() {
    }

    /**
     * 注册事件
     */
    override fun onViewClick() {
    }

    companion object {
        /**
         * Opens the confirmation screen with the scanned code and its url as extras.
         */
        fun start(context: Context, url: String, code: String) {
            val intent = Intent(context, QRCodeLoginActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("code", code)
            context.startActivity(intent)
        }
    }
}
