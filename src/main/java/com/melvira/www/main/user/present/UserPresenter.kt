/*
 * Two network requests whose string responses are parsed with Gson and handed to the view. getQrId
 * parses an outer QrIdResponse whose message field itself holds JSON, which is parsed a second
 * time into QrIdDetail. checkAuth accepts the company only when the holder's ID card equals the
 * legal person's ID card. On acceptance it saves the company and caches the "isEnterprise" flag
 * before telling the view.
 */
package com.melvira.www.main.user.present

import com.melvira.www.base.AppBaseContext
import com.melvira.www.main.user.bean.QrIdDetail
import com.melvira.www.main.user.bean.QrIdResponse
import com.melvira.www.main.user.contract.UserContract
import com.melvira.www.main.user.model.CompanyResponse
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.public_.PublicRequest
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call

class UserPresenter : UserContract.Presenter() {

    override fun getQrId() {
        RemoteApiClient.getQrid(object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {

            }

            override fun onResponse(response: String?, id: Int) {
                val qrIdResponse: QrIdResponse = GsonUtil.COMMON_GSON
                    .getGson().fromJson(response, QrIdResponse::class.java)
                // Only a non-empty message is parsed again; an empty message leaves the view
                // untouched.
                if (qrIdResponse.message.length > 0) {
                    val qrIdDetail: QrIdDetail = GsonUtil.COMMON_GSON
                        .getGson().fromJson(qrIdResponse.message, QrIdDetail::class.java)
                    mView.setQrId(qrIdDetail)
                }
            }

        })
    }

    override fun checkAuth(qrid: String) {
        RemoteApiClient.checkAuthQrid(qrid, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                mView.setAuth(false, "认证失败")
            }

            override fun onResponse(response: String?, id: Int) {
                val companyResponse = GsonUtil.COMMON_GSON.gson.fromJson(
                    response, CompanyResponse::class.java
                )
                // When success is false, neither branch runs and the view is not notified.
                if (companyResponse.success) {
                    // Both sides use safe calls, so a null data gives null on each side, compares
                    // equal and falls into the success branch.
                    if (companyResponse.data?.holderIdCard != companyResponse.data?.legalPersonIdCard) {
                        mView.setAuth(false, "认证失败，您不是法人")
                    } else {
                        // The company is saved and the flag is cached before setAuth(true), so
                        // both are stored by the time the view reacts.
                        PublicRequest.saveCompany(companyResponse)
                        CacheUtils.putString(
                            AppBaseContext.mContext, "isEnterprise", "true"
                        )
                        mView.setAuth(true, "个人认证成功")
                    }
                }
            }
        })
    }
}
