/*
 * Requests the message list and single message details from the server and passes them to the
 * view. The list request puts the paging values in a JSON string and wraps it in an Observable.
 * That Observable maps it to a call from RemoteApiClient, applies BaseApi's scheduler and executes
 * the call on subscribe, parsing a MessageBean. The detail request hands a StringCallback to
 * RemoteApiClient and parses a generic response wrapper. Server-reported failures and transport
 * errors show a centered toast.
 */
package com.melvira.www.function.message.present

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseApi
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.function.message.bean.MessageBean
import com.melvira.www.function.message.bean.MessageDetailBean
import com.melvira.www.function.message.contart.MessageCenterContract
import com.melvira.www.main.welcome.TypeRefrence
import com.melvira.www.network.BaseStringCallback
import com.melvira.www.network.BroadcastAction
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper
import com.zhy.http.okhttp.callback.StringCallback
import io.reactivex.Observable
import java.lang.reflect.Type
import okhttp3.Call
import org.json.JSONObject

class MessageCenterPresenter : MessageCenterContract.Presenter() {
    override fun getMessageList(pageindex: Int, pagesize: Int) {
        val params = JSONObject()
        // Both values go out as strings: page 2 of size 10 gives
        // {"pageindex":"2","pagesize":"10"}.
        params.put("pageindex", pageindex.toString())
        params.put("pagesize", pagesize.toString())
        // Nothing is requested until subscribe executes the call that map built.
        Observable.just(params.toString())
            .map { s ->
                RemoteApiClient.getListMessageBroadcast(s)
            }.compose(BaseApi.getScheduler(mContext))
            .subscribe { call -> call.execute(object : BaseStringCallback(mContext) { public override fun succeed(response: String?): Int {
                val bean: MessageBean = GsonUtil.COMMON_GSON.gson.fromJson(response, MessageBean::class.java)
                // Rows reach the view only when success is true; otherwise the server's message is
                // toasted.
                if (bean.success) {
                    mView.setMessage(bean.rows)
                } else {
                    UIHelper.showToastAsCenter(AppBaseContext.mContext, bean.message)
                }
                // The body's code is returned on both branches, not just on success.
                return bean.code
            }
            })
            }
    }

    override fun getMessageDetail(detailid: String) {
        RemoteApiClient.getMessageDetail(object : StringCallback() {
            public override fun onResponse(response: String?, id: Int) {
                // The anonymous subclass carries the full generic type, so fromJson can build data
                // as a MessageDetailBean.
                val type: Type = object : TypeRefrence<BaseHttpResponse<MessageDetailBean>>() {

                }.getType()
                val httpmessage: BaseHttpResponse<MessageDetailBean> = GsonUtil.COMMON_GSON.gson.fromJson(response, type)
                // A 401 sends a local logout broadcast; the detail, if the answer has one, is still
                // handed to the view afterwards. An answer without one shows its message instead.
                if (httpmessage.code == 401) {
                    //登录超时
                    LocalBroadcastManager.getInstance(AppBaseContext.instance.application).sendBroadcast(
                        Intent(BroadcastAction.ACTION_LOGOUT)
                    )
                }
                if (httpmessage.data == null) {
                    UIHelper.showToastAsCenter(AppBaseContext.mContext, httpmessage.message)
                    return
                }
                mView.setMessageDetail(httpmessage.data)
            }

            // Transport failures show one fixed toast and leave the view untouched.
            public override fun onError(call: Call?, e: Exception?, id: Int) {
                UIHelper.showToastAsCenter(AppBaseContext.mContext, "服务器出错,请检查网络")
            }
        }, detailid)
    }
}
