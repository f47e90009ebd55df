/*
 * Runs the account requests around login: fetching a captcha image, loading the user profile and,
 * for enterprise users, the company profile, checking and refreshing the token, and wiping session
 * data. Each response arrives as a JSON string, is parsed with the shared Gson instance, and its
 * fields are written to CacheUtils under fixed keys. getUserInfo hands off to getCompanyInfo when
 * the profile marks an enterprise user. Both paths save the user fields, post a RefreshEvent with
 * current set to 1 and open the home screen. Errors in those two requests send ACTION_LOGOUT,
 * while a failed token check calls clearUserInfo.
 */
package com.melvira.www.public_

import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseApi
import com.melvira.www.function.login.LoginResponse
import com.melvira.www.main.CheckTokenResponse
import com.melvira.www.main.MainActivity
import com.melvira.www.main.NewMainActivity
import com.melvira.www.main.user.model.CompanyResponse
import com.melvira.www.main.user.model.UserResponse
import com.melvira.www.network.BaseStringCallback
import com.melvira.www.network.BroadcastAction
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.network.response.ImageCodeResponse
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper
import com.zhy.http.okhttp.callback.StringCallback

import io.reactivex.Observable

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Declared as an object, so there is one shared instance, and it keeps no fields of its own. All
 * saved state lives in CacheUtils and in NewMainActivity.token.
 */
object PublicRequest {

    // 获取图形验证码
    fun getImageCode(context: Context, function: (images: String?, uuid: String?) -> Unit) {
        // succeed hands BaseStringCallback the parsed response code, or -1 when the body is null.
        RemoteApiClient.getImageCode(object : BaseStringCallback(context) {
            override fun succeed(response: String?): Int {
                if (response != null) {
                    val imageCodeResponse =
                        GsonUtil.COMMON_GSON.gson.fromJson(response, ImageCodeResponse::class.java)
                    // The function is called only when success is true. On any other result the
                    // caller gets no callback, so it cannot use the function to learn about
                    // failure.
                    if (imageCodeResponse.success)
                        function(
                            imageCodeResponse.data.images,
                            imageCodeResponse.data.uuid
                        )
                    return imageCodeResponse.code
                }
                return -1
            }
        })
    }


    /**
     * 登录返回开始调用接口：获取用户信息
     */
    fun getUserInfo(context: Context) {
        // The body holds the device token from Variable and a device type of 1. deviceModel joins
        // manufacturer, model and release with no separator: for example "M", "X1" and "13" give
        // "MX113".
        val params = JSONObject()
        params.put("devicetoken", Variable.DEVICETOKEN)
        params.put("devicetype", 1)
        params.put("deviceModel", Build.MANUFACTURER + Build.MODEL + Build.VERSION.RELEASE)

        RemoteApiClient.getUserInfo(params.toString(), object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                // A 401 is found only by matching the exception's toString against one exact text,
                // and any other wording takes the generic toast. Either way the ACTION_LOGOUT
                // local broadcast is sent afterwards.
                if (e.toString() == "java.io.IOException: request failed , reponse's code is : 401")
                    UIHelper.showToastAsCenter(context, "token已过期或无效")
                else
                    UIHelper.showToastAsCenter(context, "服务器出错,请检查网络")

                val intent = Intent(BroadcastAction.ACTION_LOGOUT)
                LocalBroadcastManager.getInstance(AppBaseContext.instance.application)
                    .sendBroadcast(intent)
            }

            override fun onResponse(response: String?, id: Int) {
                // Parsing happens before the try, so an exception thrown while parsing is not
                // caught by the catch below.
                val userResultBean = GsonUtil.COMMON_GSON.gson.fromJson(response, UserResponse::class.java)

                try {
                    if (userResultBean.success) {
                        // isEnterprise is compared as the string "true". In that case saving is
                        // deferred to getCompanyInfo, which receives this response so the user and
                        // company data are stored together.
                        if (userResultBean.data!!.isEnterprise == "true") {
                            getCompanyInfo(context, userResultBean)
                        } else {

                            // Non-enterprise users are saved at once, the main screen is told to
                            // refresh with current 1, and home is opened with
                            // FLAG_ACTIVITY_CLEAR_TOP.
                            saveUserInfo(userResultBean)
                            val event = MainActivity.RefreshEvent()
                            event.setCurrent(1)
                            EventBus.getDefault().post(event)
                            ActivityIntel.gotoHome(context, Intent.FLAG_ACTIVITY_CLEAR_TOP)

                            // The password screen is opened after home, so home's clear-top
                            // does not close it.
                            if (CacheUtils.getString("isFirst_sms") == "true") {
                                // 如果是短信验证登录 强制设置密码
                                ActivityIntel.gotoSettingPassWord(context)
                            }
                        }
                    } else {
                        // When success is false only the server message is shown; nothing is saved
                        // and there is no navigation.
                        UIHelper.showToastAsCenter(context, userResultBean.message)
                    }
                } catch (e: Exception) {
                    // A null data that fails the !! check is caught here and only printed, so the
                    // user stays on the current screen.
                    e.printStackTrace()
                }
            }

        })
    }

    /**
     * data must be non-null, or the first !! throws before any key is written. idCard falls back
     * to an empty string. userName takes username, then nickname, then an empty string. user_head
     * is a fixed prefix joined with headimgurl.
     */
    fun saveUserInfo(userResultBean: UserResponse) {
        CacheUtils.putString(AppBaseContext.mContext, "idCard", userResultBean.data!!.idCard?:"")
        CacheUtils.putString(AppBaseContext.mContext, "userName", userResultBean.data!!.username?:userResultBean.data!!.nickname?:"")
        CacheUtils.putString(AppBaseContext.mContext, "telephone", userResultBean.data!!.phone)
        CacheUtils.putArraylist(AppBaseContext.mContext, "carList", userResultBean.data!!.carList)
        CacheUtils.putString(AppBaseContext.mContext, "telephone", userResultBean.data!!.phone)
        CacheUtils.putString(AppBaseContext.mContext, "sex", userResultBean.data!!.sex)
        CacheUtils.putString(AppBaseContext.mContext, "nickname", userResultBean.data!!.nickname)
        CacheUtils.putString(AppBaseContext.mContext, "source", userResultBean.data!!.source)
        CacheUtils.putString(AppBaseContext.mContext, "userid", userResultBean.data!!.userid)
        CacheUtils.putString(AppBaseContext.mContext, "uuid", userResultBean.data!!.uuid)
        CacheUtils.putString(
            AppBaseContext.mContext,
            "user_head",
            "https://portal.example/cbgw/user-avatar" + userResultBean.data!!.headimgurl
        )
        CacheUtils.putString(AppBaseContext.mContext, "isEnterprise", userResultBean.data!!.isEnterprise)
    }

    /**
     * The body is an empty JSON object. The user response is held back until this call succeeds,
     * so if the company request fails neither profile is saved. The error handling matches
     * getUserInfo.
     */
    fun getCompanyInfo(context: Context, userResultBean: UserResponse) {
        val params = JSONObject()
        RemoteApiClient.getCompanyInfo(params.toString(), object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                if (e.toString() == "java.io.IOException: request failed , reponse's code is : 401") {
                    UIHelper.showToastAsCenter(context, "token已过期或无效")
                } else {
                    UIHelper.showToastAsCenter(context, "服务器出错,请检查网络")
                }
                val intent = Intent(BroadcastAction.ACTION_LOGOUT)
                LocalBroadcastManager.getInstance(AppBaseContext.instance.application).sendBroadcast(intent)
            }

            override fun onResponse(response: String?, id: Int) {
                val companyResponse = GsonUtil.COMMON_GSON.gson.fromJson(response, CompanyResponse::class.java)
                try {
                    if (companyResponse.success) {
                        // User fields are written first, then company fields, and only after both
                        // are the refresh event posted and home opened.
                        saveUserInfo(userResultBean)
                        saveCompany(companyResponse)
                        val event = MainActivity.RefreshEvent()
                        event.setCurrent(1)
                        EventBus.getDefault().post(event)
                        ActivityIntel.gotoHome(context, Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        if (CacheUtils.getString("isFirst_sms") == "true") {
                            // 如果是短信验证登录 强制设置密码
                            ActivityIntel.gotoSettingPassWord(context)
                        }
                    } else {
                        // On an unsuccessful company response the user data passed in is dropped
                        // along with it.
                        UIHelper.showToastAsCenter(context, companyResponse.message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Copies each company field to a CacheUtils key of the same name. A null data throws on the
     * first line, before anything is written.
     */
    fun saveCompany(companyResponse: CompanyResponse) {
        CacheUtils.putString(AppBaseContext.mContext, "entname", companyResponse.data!!.entname)
        CacheUtils.putString(
            AppBaseContext.mContext,
            "holderIdCard",
            companyResponse.data!!.holderIdCard
        )
        CacheUtils.putString(
            AppBaseContext.mContext,
            "legalPersonIdCard",
            companyResponse.data!!.legalPersonIdCard
        )
        CacheUtils.putString(AppBaseContext.mContext, "tragersn", companyResponse.data!!.tragersn)
        CacheUtils.putString(AppBaseContext.mContext, "uniscid", companyResponse.data!!.uniscid)
        CacheUtils.putString(AppBaseContext.mContext, "licencesn", companyResponse.data!!.licencesn)
        CacheUtils.putString(AppBaseContext.mContext, "operflag", companyResponse.data!!.operflag)
        CacheUtils.putString(AppBaseContext.mContext, "oper", companyResponse.data!!.oper)
        CacheUtils.putString(AppBaseContext.mContext, "opertype", companyResponse.data!!.opertype)
        CacheUtils.putString(AppBaseContext.mContext, "name", companyResponse.data!!.name)
        CacheUtils.putString(AppBaseContext.mContext, "enttypeCn", companyResponse.data!!.enttypeCn)
        CacheUtils.putString(AppBaseContext.mContext, "regcap", companyResponse.data!!.regcap)
        CacheUtils.putString(AppBaseContext.mContext, "opto", companyResponse.data!!.opto)
    }

    /**
     * The cached accessToken is sent to the check request. isLogin is set only inside the
     * callbacks: a parsed success makes it true, and anything else makes it false and clears the
     * session.
     */
    fun onCheckToken(): Boolean {
        var isLogin = false
        val cookie = CacheUtils.getString("accessToken")
        RemoteApiClient.getCheckToken(
            cookie,
            object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    // A failed or unsuccessful token check clears the stored session through
                    // clearUserInfo.
                    clearUserInfo()
                    isLogin = false
                }

                override fun onResponse(response: String?, id: Int) {
                    val checkTokenResponse = GsonUtil.COMMON_GSON.gson.fromJson(response, CheckTokenResponse::class.java)
                    if (checkTokenResponse.success)
                        isLogin = true
                    else {
                        clearUserInfo()
                        isLogin = false
                    }
                }
            })
        return isLogin
    }

    /**
     * ACTION_LOGOUT_APPROVE is broadcast before the keys are blanked. The access and refresh
     * tokens, identity keys and carList are reset. sex, nickname, source, isEnterprise and the
     * keys written by saveCompany are not touched and stay in the cache.
     */
    fun clearUserInfo() {
        val intent = Intent(BroadcastAction.ACTION_LOGOUT_APPROVE)
        LocalBroadcastManager.getInstance(AppBaseContext.instance.application).sendBroadcast(intent)
        CacheUtils.putString(AppBaseContext.mContext, "idCard", "")
        CacheUtils.putString(AppBaseContext.mContext, "accessToken", "")
        // The in-memory token is reset together with the cached accessToken, so the two copies
        // agree.
        NewMainActivity.token = ""
        CacheUtils.putString(AppBaseContext.mContext, "refreshToken", "")
        CacheUtils.putString(AppBaseContext.mContext, "userName", "")
        CacheUtils.putString(AppBaseContext.mContext, "code", "")
        CacheUtils.putString(AppBaseContext.mContext, "userid", "")
        CacheUtils.putString(AppBaseContext.mContext, "telephone", "")
        CacheUtils.putString(AppBaseContext.mContext, "trackid", "")
        CacheUtils.putString(AppBaseContext.mContext, "uuid", "")
        CacheUtils.putString(AppBaseContext.mContext, "user_head", "")
        // carList is stored as an empty list rather than blanked as a string, matching how
        // saveUserInfo writes it with putArraylist.
        CacheUtils.putArraylist(AppBaseContext.mContext, "carList", ArrayList())
    }





    /**
     * Observable.just("") only supplies a single trigger item. The refresh call is built in map
     * and then executed in subscribe, under the schedulers that BaseApi.getScheduler composes in.
     */
    fun onRefreshToken(context: Context) {
        Observable.just("")
                .map {
                    RemoteApiClient.refreshToken()
                }
                .compose(BaseApi.getScheduler())
                .subscribe { call ->
                    call.execute(object : BaseStringCallback(context) {
                        override fun succeed(response: String?): Int {
                            val loginResultBean = GsonUtil.COMMON_GSON.gson.fromJson(response, LoginResponse::class.java)
                            try {
                                // On success all four token fields are cached and
                                // NewMainActivity.token copies the new access token. If data is
                                // null, null values are cached and toString() turns the token into
                                // the text "null".
                                if (loginResultBean.success) {
                                    CacheUtils.putString(
                                            AppBaseContext.mContext,
                                            "accessToken", loginResultBean.data?.accessToken
                                    )
                                    CacheUtils.putString(
                                            AppBaseContext.mContext,
                                            "token_type", loginResultBean.data?.tokenType
                                    )
                                    CacheUtils.putString(
                                            AppBaseContext.mContext,
                                            "refreshToken", loginResultBean.data?.refreshToken
                                    )
                                    CacheUtils.putString(
                                            AppBaseContext.mContext,
                                            "scope", loginResultBean.data?.scope
                                    )
                                    NewMainActivity.token = loginResultBean.data?.accessToken.toString()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // This is outside the try, so a missing code throws even when the
                            // tokens were saved.
                            return loginResultBean.code!!
                        }

                        // Error handling is left entirely to BaseStringCallback.
                        override fun onError(call: Call?, e: Exception?, id: Int) {
                            super.onError(call, e, id)
                        }
                    })
                }
    }
}
