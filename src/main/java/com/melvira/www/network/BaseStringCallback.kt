/*
 * Base string-response callback: onResponse passes the body to the subclass's succeed, and when
 * the code it returns is 401 it sends a local logout broadcast; onError shows a centered
 * network-error toast.
 */
package com.melvira.www.network

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.melvira.www.base.AppBaseContext
import com.melvira.www.util.UIHelper
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

abstract class BaseStringCallback(var context: Context) : StringCallback() {

    override fun onResponse(response: String?, id: Int) {
        val code = succeed(response)
        codeTokenFail(code)
    }


    override fun onError(call: Call?, e: Exception?, id: Int) {
        UIHelper.showToastAsCenter(context, "服务器出错,请检查网络")
    }

    /**
     * 如果code为401,token过期,发送退出登录广播
     */
    private fun codeTokenFail(code: Int) {
        if (code == 401) {
            LocalBroadcastManager
                .getInstance(AppBaseContext.instance.application).sendBroadcast(Intent(
                BroadcastAction
                    .ACTION_LOGOUT))
        }
    }

    /**
     * Parse the response here and return its status code; only 401 has any effect afterwards.
     */
    abstract fun succeed(response: String?): Int


}
