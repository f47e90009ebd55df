/*
 * Presenter for the user-info screen. getMessageList makes no request and passes the fixed value 5
 * to the view, whatever type it is given. getOssToken issues the remote OSS token request through
 * an OkHttp string callback.
 */
package com.melvira.www.function.userinfo.present

import com.melvira.www.function.userinfo.contart.UserInfoContract
import com.melvira.www.network.api.RemoteApiClient
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call

class UserInfoPresenter : UserInfoContract.Presenter() {


    override fun getMessageList(type: String) {
        mView.setMessage(5)
    }

    fun getOssToken(){
        RemoteApiClient.getOssToken(object :  StringCallback(){
            override fun onError(call: Call?, e: Exception?, id: Int) {

            }

            override fun onResponse(response: String?, id: Int) {

            }

        })
    }
}
