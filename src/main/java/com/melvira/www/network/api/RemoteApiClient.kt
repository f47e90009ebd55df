/*
 * Builds and sends the app's HTTP requests through the OkHttpUtils request builders, one method
 * per server endpoint. Each method picks a GET with query parameters, a form POST, a multipart
 * upload or a POST with a JSON string body. It may attach one of three header maps built from the
 * cached access token. It then either runs the call at once with the caller's Callback or returns
 * the built RequestCall for the caller to run. The header helpers read the token from CacheUtils
 * on every call, so a token stored after login is used by the next request built. The
 * identity-check uploads first write a base64 image to one fixed file in the app's external files
 * directory and then send that file.
 */
package com.melvira.www.network.api

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Base64
import com.melvira.www.base.AppBaseContext
import com.melvira.www.public_.Variable
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.MD5AndSHA1Helper
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.Callback
import com.zhy.http.okhttp.request.RequestCall
import java.io.File
import java.io.FileOutputStream
import java.util.Random
import java.util.concurrent.TimeUnit
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import org.json.JSONObject

/**
 * @类名称 RemoteApiClient
 */
object RemoteApiClient {

    /**
     * Header key names for the helpers below. TOKEN and TOKEN_ hold the same text, so headers()
     * and headers2() put the token under the same header name.
     */
    private val TOKEN = "token"
    private val CODE = "code"
    private val TOKEN_ = "token"
    private val Authorization = "Authorization"
    private val USER_ID = "userid"

    /**
     * Returns a fresh map on each call, so a caller may change it without touching other requests.
     * The token value is read from CacheUtils at call time, not cached in this object, so logging
     * in or out changes what the next request sends.
     */
    fun headers(): Map<String, String> {
        val map = HashMap<String, String>()
        val token = CacheUtils.getString("accessToken")
        map[TOKEN] = token
        return map
    }

    /**
     * Builds the same single-entry map as headers() through the TOKEN_ key. Most of the
     * authenticated endpoints in this object use this helper.
     */
    fun headers2(): Map<String, String> {
        val map = HashMap<String, String>()
        val token = CacheUtils.getString("accessToken")
        map[TOKEN_] = token
        return map
    }


    /**
     * Sends the token in the Authorization header with a lowercase bearer prefix. For example, a
     * cached token abc123 gives the value "bearer abc123". Only settingPassword, getCompanyInfo
     * and exitFirstMember use this form.
     */
    fun headersAuthorization(): Map<String, String> {
        val map = HashMap<String, String>()
        val token = CacheUtils.getString("accessToken")
        map[Authorization] = "bearer $token"
        return map
    }

    /**
     * Cookie lists keyed by host name only, shared by every client that getUnsafeOkHttpClient
     * builds. Path, domain and expiry are not used to pick cookies, so all cookies saved for a
     * host go back on any later request to that host.
     */
    private val cookieStore = HashMap<String, List<Cookie>>()

    /**************************************************
     **********************新闻接口********************
     **************************************************/

    /**
     * desc: 获取新闻类型
     */
    fun getNewsType(callback: Callback<String>) {
        // Form POST with fixed paging values: page 1, a limit of 50 entries, and parentId 0. It
        // targets a different host from the other news calls, and the callback receives the raw
        // response string.
        val call = OkHttpUtils
            .post()
            .addParams("page", "1")
            .addParams("limit", "50")
            .addParams("parentId", "0")
            .url("https://cms.metroportal.example/cbnews-cms/api/column/list")
            .build()
        call.execute(callback)
    }

    /**
     * desc: 获取新闻列表
     */
    fun getNewsList(callback: Callback<String>, page: Int, title: String = "") {
        // The JSON body carries the page index and a title filter. title defaults to empty, so a
        // call without it still sends the title key, with an empty string as its value.
        val jsonObject = JSONObject()
        jsonObject.put("pageindex", page)
        jsonObject.put("title", title)
        val call = OkHttpUtils
            .postString()
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .content(jsonObject.toString())
            .url("https://api.urbanhub.example/api/app/exclude/getnews")
            .build()
        call.execute(callback)
    }

    /**
     * desc: 获取新闻列表
     */
    fun getNewsListNew(callback: Callback<String>, page: Int, channelId: String = "") {
        // The page size is fixed at 10 and the caller's page goes into currentPage. channelId is
        // sent under the key chid and is an empty string when the caller omits it.
        val jsonObject = JSONObject()
        jsonObject.put("chid", channelId)
        jsonObject.put("pageSize", 10)
        jsonObject.put("currentPage", page)
        val call = OkHttpUtils
            .postString()
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .content(jsonObject.toString())
            .url("https://api.urbanhub.example/api/app/exclude/official/website/news/urlList")
            .build()
        call.execute(callback)
    }

    /**
     * desc: 获取新闻详情
     */
    fun getNewsDetail(callback: Callback<String>, manuscriptId: String = "", channelId: String = "") {
        // Both ids default to empty strings and are always present in the body. No token header is
        // sent, so the detail can be fetched without a login.
        val jsonObject = JSONObject()
        jsonObject.put("manuscriptId", manuscriptId)
        jsonObject.put("channelId", channelId)
        val call = OkHttpUtils
            .postString()
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .content(jsonObject.toString())
            .url("https://api.urbanhub.example/api/app/exclude/official/website/news/content")
            .build()
        call.execute(callback)
    }

    /**************************************************
     **********************个人接口********************
     **************************************************/

    /**
     * desc: 获取实名认证二维码
     */
    fun getQrid(callback: Callback<String>) {
        // GET with the token header and no parameters. The request only identifies the member
        // through the header.
        OkHttpUtils
            .get()
            .headers(headers2())
            .url("https://api.urbanhub.example/api/ncapi/api/enterpriseAuth/getQRid")
            .build()
            .execute(callback)
    }

    /**
     * desc: 检查实名认证二维码
     */
    fun checkAuthQrid(qrid: String, callback: Callback<String>) {
        // The caller's qrid goes into a query parameter spelled qRid, with a capital R. The server
        // must accept that exact spelling, since the name is not normalised here.
        OkHttpUtils
            .get()
            .addParams("qRid", qrid)
            .headers(headers2())
            .url("https://api.urbanhub.example/api/ncapi/api/enterpriseAuth/getIdCard")
            .build()
            .execute(callback)
    }

    /**
     * desc: 获取验证码
     */
    fun getVerifyCode(json: String, callback: Callback<String>) {
        // The caller builds the whole JSON body. No token header is added, so the request can be
        // sent before a user has logged in.
        val url = "https://api.urbanhub.example/api/ncapi/apiSms/sendNewSmsVerificationCode"
        OkHttpUtils
            .postString()
            .url(url)
            .content(json)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)
    }

    /**
     * desc: 获取验证码
     */
    fun getVerifyCodeNew(json: String, callback: Callback<String>) {
        // Same request shape as getVerifyCode. Only the endpoint path differs.
        val url = "https://api.urbanhub.example/api/ncapi/apiSms/sendSmsCode"
        OkHttpUtils
            .postString()
            .url(url)
            .content(json)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)
    }

    /**
     * desc: 注册
     */
    fun onRegister(json: String, callback: Callback<String>) {
        // Sends the registration JSON built by the caller, with no token header.
        val url = "https://api.urbanhub.example/api/ncapi/api/member/newRegister"
        OkHttpUtils
            .postString()
            .url(url)
            .content(json)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)
    }

    /**
     * Posts the caller's JSON without a token header. loginWithCode uses a different path and does
     * add the token header.
     */
    fun onSmsLogin(json: String, callback: Callback<String>) {
        val url = "https://api.urbanhub.example/api/ncouth/login/smslogin"
        OkHttpUtils
            .postString()
            .url(url)
            .content(json)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)
    }


    /**
     * 验证码校验(第一步)
     */
    fun matcheCode(key: String, code: String, type: String, callback: Callback<String>) {
        // GET with key, code and type as query parameters. The same key and code are later sent
        // again in the JSON body of cardAndPhoneLogin, together with the phone number and tranid.
        val url = "https://api.urbanhub.example/api/ncapi/apiSms/matcheCodeAndGetPhone"
        OkHttpUtils
            .get()
            .url(url)
            .addParams("key", key)
            .addParams("code", code)
            .addParams("type", type)
            .build()
            .execute(callback)
    }

    /**
     * 凭核验码登陆(第二步)
     */
    fun cardAndPhoneLogin(code: String, key: String, phone: String, tranid: String): RequestCall {
        // Returns the built call without running it, so the caller chooses how to execute it. Here
        // deviceModel is the fixed string "1". loginWithSocialCode instead puts 1 in devicetype
        // and sends the device description as deviceModel.
        val jsonObject = JSONObject()
        jsonObject.put("code", code)
        jsonObject.put("deviceModel", "1")
        // Variable.DEVICETOKEN is read when the body is built. Whatever it holds at that moment is
        // what the server receives, so it should be set before this call.
        jsonObject.put("devicetoken", Variable.DEVICETOKEN)
        jsonObject.put("key", key)
        jsonObject.put("phone", phone)
        jsonObject.put("tranid", tranid)
        val url = "https://api.urbanhub.example/api/ncouth/login/cardandphonelogin"
        return OkHttpUtils
            .postString()
            .url(url)
            .content(jsonObject.toString())
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
    }

    /**
     * desc: 重设密码
     */
    fun resetPassword(json: String, callback: Callback<String>) {
        // Unlike changePassword, this sends no token header, because the reset flow runs for a
        // user who is not logged in.
        val url = "https://api.urbanhub.example/api/ncapi/api/member/resetNewPassword"
        OkHttpUtils
            .postString()
            .url(url)
            .content(json)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)
    }

    /**
     * desc: 修改密码
     */
    fun changePassword(json: String, callback: Callback<String>) {
        // Adds the token header, so the server applies the change to the member identified by the
        // current access token.
        val url = "https://api.urbanhub.example/api/ncapi/api/member/newPassword"
        OkHttpUtils
            .postString()
            .url(url)
            .content(json)
            .headers(headers2())
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)
    }


    /**
     * GET that puts the password into a query parameter and uses the bearer-form Authorization
     * header rather than the token header.
     */
    fun settingPassword(password: String?, callback: Callback<String>) {
        val url = "https://api.urbanhub.example/api/ncapi/api/member/setPass?passwo"
        OkHttpUtils
            .get()
            .url(url)
            .addParams("password", password)
            .headers(headersAuthorization())
            .build()
            .execute(callback)
    }

    /**
     * desc: 登录凭证
     */
    fun login(json: String, callback: Callback<String>) {
        // Posts the caller's JSON with the token header to the same endpoint path that matcheCode
        // queries with a GET.
        val url = "https://api.urbanhub.example/api/ncapi/apiSms/matcheCodeAndGetPhone"
        OkHttpUtils
            .postString()
            .url(url)
            .headers(headers())
            .content(json)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)
    }

    /**
     * desc: 验证码登录
     */
    fun loginWithCode(json: String, callback: Callback<String>) {
        // Posts the caller's JSON with the token header. Its path differs from the one onSmsLogin
        // uses.
        val url = "https://api.urbanhub.example/api/ncapi/ncouth/login/smsLogin"
        OkHttpUtils
            .postString()
            .url(url)
            .headers(headers())
            .content(json)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)
    }

    /**
     * desc: 密码登录
     */
    fun loginWithPwd(json: String, callback: Callback<String>) {
        // Password login with the caller's JSON and the token header.
        val url = "https://api.urbanhub.example/api/ncouth/login/newuserlogin"
        OkHttpUtils
            .postString()
            .url(url)
            .headers(headers())
            .content(json)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)
    }


    /**
     * desc: 密码登录
     */
    fun loginWithPwdNew(json: String, callback: Callback<String>) {
        // Same request shape as loginWithPwd. Only the endpoint path differs.
        val url = "https://api.urbanhub.example/api/ncouth/login/accountlogin"
        OkHttpUtils
            .postString()
            .url(url)
            .headers(headers())
            .content(json)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)
    }

    /**
     * desc: 社保卡登录
     */
    fun getSocialCode(json: String, callback: Callback<String>) {
        // This callback overload sends the token header and runs the call immediately. The
        // one-argument overload below sends no header and returns the call unexecuted.
        val url = "https://api.urbanhub.example/api/ncapi/api/social/exitSocialByNameAndCard"
        OkHttpUtils
            .postString()
            .url(url)
            .headers(headers())
            .content(json)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)
    }

    /**
     * desc: 社保卡登录
     */
    fun getSocialCode(json: String): RequestCall {
        // Posts to the same endpoint as the callback overload above, but without any headers. The
        // caller runs the returned call.
        val url = "https://api.urbanhub.example/api/ncapi/api/social/exitSocialByNameAndCard"
        return OkHttpUtils
            .postString()
            .url(url)
            .content(json)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
    }

    /**
     * desc: 社保卡获取社保账户信息
     */
    fun getSocialUserInfoCode(json: String): RequestCall {
        // Returns an unexecuted JSON POST with no headers. The caller supplies the name and
        // id-card body.
        return OkHttpUtils
            .postString()
            .url("https://api.urbanhub.example/api/ncapi/api/social/exitSocialUserInfoByIdCardAndName")
            .content(json)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
    }

    /**
     * desc: 使用社保卡信息登录
     */
    fun loginWithSocialCode(code: String): RequestCall {
        // devicetype is the number 1, while cardAndPhoneLogin sends "1" as deviceModel instead.
        val jsonObject = JSONObject()
        jsonObject.put("code", code)
        jsonObject.put("devicetype", 1)
        jsonObject.put("devicetoken", Variable.DEVICETOKEN)
        // Joins manufacturer, model and OS release with no separators. For example, Maker, M1 and
        // 13 become "MakerM113".
        jsonObject.put("deviceModel", "${Build.MANUFACTURER + Build.MODEL + Build.VERSION.RELEASE}")
        val url = "https://api.urbanhub.example/api/ncouth/login/cardlogin"
        return OkHttpUtils
            .postString()
            .url(url)
            .content(jsonObject.toString())
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
    }

    /**
     * desc: 获取用户信息
     */
    fun getUserInfo(json: String, callback: Callback<String>) {
        // Posts the caller's JSON with the token header. The server identifies the user through
        // that header.
        val url = "https://api.urbanhub.example/api/ncouth/user/getuserinfo"
        OkHttpUtils
            .postString()
            .url(url)
            .headers(headers2())
            .content(json)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)
    }

    /**
     * desc: 获取企业信息
     */
    fun getCompanyInfo(json: String, callback: Callback<String>) {
        // GET with the bearer-form Authorization header and no query parameters.
        val url = "https://api.urbanhub.example/api/ncapi/api/enterpriseAuth/getAuthenticationInfo"
        OkHttpUtils
            .get()
            .url(url)
            .headers(headersAuthorization())
            .build()
            .execute(callback)
    }

    /**
     * desc: 获取企业的创建者
     */
    fun exitFirstMember(callback: Callback<String>) {
        // GET with the bearer-form Authorization header and no parameters. The member is
        // identified by the token alone.
        val url = "https://api.urbanhub.example/api/ncapi/api/member/exitFirstMember"
        OkHttpUtils
            .get()
            .url(url)
            .headers(headersAuthorization())
            .build()
            .execute(callback)
    }

    /**
     * desc: 获取图形验证码
     */
    fun getImageCode(callback: Callback<String>) {
        // GET without headers, run at once. sendImgCode near the end builds a similar request to
        // another host and returns it unexecuted.
        val url = "https://api.urbanhub.example/api/ncapi/apiSms/sendNewImgCode"
        OkHttpUtils
            .get()
            .url(url)
            .build()
            .execute(callback)
    }

    /**
     * desc:校验 token
     */
    fun getCheckToken(json: String, callback: Callback<String>) {
        // Form POST with no body fields. The only input the server gets is the token header, so
        // the result reflects whether the cached access token is accepted.
        val url = "https://api.urbanhub.example/api/ncouth/user/checklogin"
        OkHttpUtils
            .post()
            .url(url)
            .headers(headers2())
            .build()
            .execute(callback)
    }

    /**
     * desc: 获取 TrackId
     */
    fun getTrackId(json: String, callback: Callback<String>) {
        // Posts the caller's JSON with the token header and hands the raw reply to the callback.
        val url = "https://api.urbanhub.example/api/getTrackId"
        OkHttpUtils
            .postString()
            .url(url)
            .headers(headers2())
            .content(json)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)
    }

    /**
     * desc: 提交意见反馈
     */
    fun submitFeedBack(json: String, callback: Callback<String>) {
        // Posts the feedback JSON, built by the caller, with the token header.
        val url = "https://api.urbanhub.example/api/addfeedback"
        OkHttpUtils
            .postString()
            .url(url)
            .headers(headers2())
            .content(json)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)
    }

    /**
     * desc: app列表
     */
    fun getListAppinfo(json: String, callback: Callback<String>) {
        // Posts the caller's JSON with the token header and passes the reply to the callback.
        val url = "https://api.urbanhub.example/api/exclude/userarea/listAppinfo"
        OkHttpUtils
            .postString()
            .url(url)
            .headers(headers2())
            .content(json)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)
    }

    /**
     * desc: 获取广告数据
     */
    fun getAdvertising(callback: Callback<String>) {
        // GET with no headers, so startup images can load before login.
        val url = "https://api.urbanhub.example/api/exclude/resuorceimage/listStartupHomepage"
        OkHttpUtils
            .get()
            .url(url)
            .build()
            .execute(callback)
    }

    /**
     * GET with the token header and no parameters.
     */
    fun getListArea(callback: Callback<String>) {
        val url = "https://api.urbanhub.example/api/app/exclude/userarea/listArea"
        OkHttpUtils
            .get()
            .url(url)
            .headers(headers2())
            .build()
            .execute(callback)
    }

    /**
     * desc: 获取城通码
     */
    fun getCtCode(callback: Callback<String>) {
        // GET with the token header. The code returned depends only on the user that the token
        // identifies.
        val url = "https://api.urbanhub.example/api/complaintapi/ctm/gethealthcode"
        OkHttpUtils
            .get()
            .url(url)
            .headers(headers2())
            .build()
            .execute(callback)
    }


    /**
     * desc: 获取热门搜索
     */
    fun getHotSearch(callback: Callback<String>) {
        // GET with no headers or parameters.
        val url = "https://api.urbanhub.example/api/exclude/searchhistory/listTopicSearchHistory"
        OkHttpUtils
            .get()
            .url(url)
            .build()
            .execute(callback)
    }

    /**
     * desc: 按 host 保存 Cookie 的 OkHttpClient
     */
    private fun getUnsafeOkHttpClient(): OkHttpClient {
        // Builds a client with a 60-second connect timeout. Its cookie jar saves each response's
        // cookies into cookieStore and replays them by host, so cookies from one response are sent
        // on later requests to the same host name. Any exception thrown while building is rethrown
        // wrapped in a RuntimeException.
        return try {
            OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .cookieJar(object : CookieJar {
                    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                        // Replaces the whole stored list for the host instead of merging. A cookie
                        // that a later response for that host does not repeat is no longer sent.
                        cookieStore[url.host()] = cookies
                    }

                    override fun loadForRequest(url: HttpUrl): List<Cookie> {
                        // A host with no saved cookies gets a new empty list, so OkHttp never
                        // receives null from the jar.
                        return cookieStore[url.host()] ?: ArrayList()
                    }
                })
                .build()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    /**
     * desc: 获取 banner 数据
     */
    fun getBannerImages(callback: Callback<String>) {
        val instance = OkHttpUtils.getInstance()
        instance.okHttpClient
        val url = "https://api.urbanhub.example/api/app/exclude/resuorceimage/listappresources/1"
        // Plain GET without the token header. Banner data is fetched the same way whether or not a
        // user is logged in.
        OkHttpUtils
            .get()
            .url(url)
            .build()
            .execute(callback)
    }

    /**
     * desc: 新应用申请 功能列表
     */
    fun getFunctions(parameter: String, callback: Callback<String>) {
        // Posts the caller's JSON string with no headers.
        val url = "https://api.urbanhub.example/api/app/exclude/appinfolist"
        OkHttpUtils
            .postString()
            .url(url)
            .content(parameter)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)
    }

    /**
     * desc: 获取场景列表
     */
    fun getScenesList(parameter: String, callback: Callback<String>) {
        val url = "https://api.urbanhub.example/api/sceneslist"
        // The body is a fixed JSON literal. After concatenation it asks for devicetype 1,
        // pageindex 1 and pagesize 1000, so the whole list comes back in one page.
        OkHttpUtils
            .postString()
            .url(url)
            .headers(headers2())
            .content("{\n" +
                    " \"devicetype\":1, \"pageindex\": 1," + " " +
                " \"pagesize\": 1000" + "}")
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)
    }

    /**
     * desc: --评价列表查询
     */
    fun getClientAppraiseList(parameter: String, callback: Callback<String>) {
        // Posts the caller's JSON with the token header. getMessageCenterList builds an identical
        // request to the same endpoint.
        val url = "https://api.urbanhub.example/api/viewmessagelist"
        OkHttpUtils
            .postString()
            .url(url)
            .headers(headers2())
            .content(parameter)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)
    }


    /**
     * 添加短信内容和评价内容 /数据中新增一条数据---添加意见反馈
     */
    fun getAddviewmessage(parameter: String, callback: Callback<String>) {
        // Posts the caller's JSON with the token header to add one message record.
        val url = "https://api.urbanhub.example/api/addviewmessage"
        OkHttpUtils
            .postString()
            .url(url)
            .headers(headers2())
            .content(parameter)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)
    }

    /**
     * 获取完整版升级信息
     */
    fun getConfig(parameter: String, callback: Callback<String>) {
        // Form POST whose key field selects which config entry the server returns. getOssConfig
        // calls the same endpoint with a different key.
        val url = "https://api.urbanhub.example/api/exclude/getConfig"
        OkHttpUtils
            .post()
            .url(url)
            .addParams("key", "appcount")
            .headers(headers2())
            .build()
            .execute(callback)
    }

    /**
     * 获取oss 上传配置信息
     */
    fun getOssConfig(parameter: String, callback: Callback<String>) {
        // Same endpoint as getConfig. The key value picks the OSS upload settings instead of the
        // app upgrade entry.
        val url = "https://api.urbanhub.example/api/exclude/getConfig"
        OkHttpUtils
            .post()
            .url(url)
            .addParams("key", "ossinfo-mobile")
            .headers(headers2())
            .build()
            .execute(callback)
    }

    //添加点击记录   根据app的名称  id  版本号  设备id  用户编号
    fun addAppclickcount(parameter: String, callback: Callback<String>) {
        // Posts the caller's click record JSON with the token header. The header is set after the
        // media type, which does not change the request.
        val url = "https://api.urbanhub.example/api/app/appclickcount"
        OkHttpUtils
            .postString()
            .url(url)
            .content(parameter)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .headers(headers2())
            .build()
            .execute(callback)
    }

    /**
     * 消息中心
     */
    fun getMessageCenterList(parameter: String, callback: Callback<String>) {
        // Builds the same request as getClientAppraiseList, to the same endpoint, with the
        // caller's JSON and the token header.
        val url = "https://api.urbanhub.example/api/viewmessagelist"
        OkHttpUtils
            .postString()
            .url(url)
            .headers(headers2())
            .content(parameter)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)
    }

    /**
     * desc: 获取 token
     */
    fun getToken(callback: Callback<String>) {
        // Form POST with no fields. The token header alone tells the server whose token to issue.
        val url = "https://api.urbanhub.example/api/ncapi/cloudauth/rpmanual/token"
        OkHttpUtils
            .post()
            .url(url)
            .headers(headers2())
            .build()
            .execute(callback)
    }

    /**
     * desc: 获取 Result
     */
    fun getResult(biz: String?): RequestCall {
        // biz is placed into the path through a string template, so a null biz becomes the literal
        // text null in the path. The body is an empty string sent with a JSON media type.
        val url = "https://api.urbanhub.example/api/ncapi/cloudauth/rpmanual/result/$biz"
        return OkHttpUtils
            .postString()
            .url(url)
            .headers(headers2())
            .content("")
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
    }

    /**
     * desc: 申请实名认证
     */
    fun approve(json: String?): RequestCall {
        // Targets a different host from most calls and returns the call unexecuted. The caller's
        // JSON is sent with the token header.
        val url = "https://wellness.metroportal.example/health2/user/api/v1/oauth2/userInfo/modify"
        return OkHttpUtils
            .postString()
            .url(url)
            .headers(headers())
            .content(json)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
    }

    /**
     * desc: 获取 oss token
     */
    fun getOssToken(callback: Callback<String>) {
        // GET with the token header. The signed upload data comes back in the response for the
        // caller to use.
        OkHttpUtils
            .get()
            .headers(headers2())
            .url("https://api.urbanhub.example/api/photoupload/getsign")
            .build()
            .execute(callback)
    }

    /**
     * Form POST that reports an uploaded file name together with the uuid cached in CacheUtils.
     * The uuid is read at call time, so it must be stored before this runs.
     */
    fun updateAvatar(fileName: String, callback: Callback<String>) {
        OkHttpUtils
            .post()
            .url("https://api.urbanhub.example/api/photoupload/callback")
            .headers(headers2())
            .addParams("uuid", CacheUtils.getString("uuid"))
            .addParams("filename", fileName)
            .build()
            .execute(callback)
    }

    /**
     * desc:阿里云录音 token
     */
    fun getNlsToken(callback: Callback<String>) {
        // Posts an empty JSON body with no headers. The token returned does not depend on the
        // logged-in user.
        OkHttpUtils
            .postString()
            .url("https://api.urbanhub.example/api/ncapi/cloudauth/nls/token")
            .content("")
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)
    }

    /**
     * 获取应用分组信息
     */
    fun getListappinfogroup(callback: Callback<String>) {
        // Empty JSON body, no headers. The trailing 1 in the path is fixed.
        OkHttpUtils
            .postString()
            .url("https://api.urbanhub.example/api/app/exclude/listappinfogroup/1")
            .content("")
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)

    }

    /**
     * 获取热门应用
     */
    fun getListappinfoHot(callback: Callback<String>) {
        // Same shape as getListappinfogroup with a different path: an empty body, no headers and a
        // fixed trailing 1.
        OkHttpUtils
            .postString()
            .url("https://api.urbanhub.example/api/app/exclude/listpopularrecommendation/1")
            .content("")
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)

    }


    /**
     * 升级完整app的接口
     */
    fun updateApp(callback: Callback<String>) {
        // Empty JSON POST with no headers. The version check does not depend on a logged-in user.
        OkHttpUtils
            .postString()
            .url("https://api.urbanhub.example/api/app/exclude/checkAppVersion/1")
            .content("")
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
            .execute(callback)
    }


    /**
     * desc: 上传图片
     */
    fun upLoadPhoto(fileName: String, file: File, callback: Callback<String>) {
        // Multipart POST that sends the file under the form field name file, using the caller's
        // file name, plus the token header.
        OkHttpUtils
            .post()
            .addFile("file", fileName, file)
            .url("https://api.urbanhub.example/api/ncapi/apiFile/minio/upload")
            .headers(headers2())
            .build()
            .execute(callback)
    }

    /**
     * desc: 更改用户头像
     */
    fun changeLoadPhoto(imgurl: String, callback: Callback<String>) {
        // GET that passes the new image address as the headimgurl query parameter. It is used
        // after upLoadPhoto has returned the stored file location.
        OkHttpUtils
            .get()
            .addParams("headimgurl", imgurl)
            .url("https://api.urbanhub.example/api/ncapi/api/member/updateMemberHeadimgurl")
            .headers(headers2())
            .build()
            .execute(callback)
    }

    /**
     * desc: 市民去曝光上传图片
     */
    fun feedBackUpLoadImg(fileName: String, file: File, id: String): RequestCall {
        // Multipart upload of one image plus the id field that links it to a record. Returned
        // unexecuted.
        return OkHttpUtils
            .post()
            .url("https://api.urbanhub.example/api/complaintapi/complaint/uploadimg")
            .addFile("file", fileName, file)
            .addParams("id", id)
            .headers(headers2())
            .build()
    }

    /**
     * 农产品列表
     */
    fun getVegetable(callback: Callback<String>) {
        // GET with fixed paging values, page 1 and a page size of 200. No headers are sent.
        OkHttpUtils
            .get()
            .url("https://api.urbanhub.example/api/exclude/vegetables/getlist")
            .addParams("pageindex", "1")
            .addParams("pagesize", "200")
            .build()
            .execute(callback)
    }


    /**
     * 获取严选的价格信息
     */
    fun getVegetablePrice(callback: Callback<String>) {
        // GET with no parameters or headers.
        OkHttpUtils
            .get()
            .url("https://api.urbanhub.example/api/app/exclude/vegetables/all/list")
            .build()
            .execute(callback)
    }

    /**
     * 获取严选的类型信息
     */
    fun getVegetableType(): RequestCall {
        // Returns an unexecuted GET carrying the token header.
        return OkHttpUtils
            .get()
            .url("https://api.urbanhub.example/api/app/exclude/vegetables/catalog/list")
            .headers(headers2())
            .build()
    }

    /**
     * desc: 公共融云部分
     */
    private fun rongImHeaders(): Map<String, String> {
        // The nonce is a random number from 0 to 998 turned into a string by concatenation, and
        // the timestamp is whole seconds. For example, 12345678 ms gives "12345". The signature is
        // the helper's encoding of the secret followed by nonce and timestamp. All three are
        // recomputed on each call, so a new signature is made for every request.
        val nonce = "" + Random().nextInt(999)
        val timestamp = ((System.currentTimeMillis() / 1000).toString() + "")
        val sha1 = MD5AndSHA1Helper.encode("YOUR_RONGCLOUD_APP_SECRET" + nonce + timestamp)
        val map =
            HashMap<String, String>()
        map["App-Key"] = "YOUR_RONGCLOUD_APP_KEY"
        map["Nonce"] = nonce
        map["Timestamp"] = timestamp
        map["Signature"] = sha1
        return map
    }

    /**
     * desc: 获取融云 token
     */
    fun getRongImToken(): RequestCall {
        // Reads the cached telephone, falling back to the current time in milliseconds as a
        // string. Without a stored telephone, each call therefore uses a different id. The same
        // value is sent as both userId and name, and portraitUri is empty.
        val telephone = CacheUtils.getString(AppBaseContext.mContext, "telephone", "${System.currentTimeMillis()}")
        return OkHttpUtils
            .post()
            .url("https://api-cn.ronghub.com/user/getToken.json")
            .addParams("userId", telephone)
            .addParams("name", telephone)
            .addParams("portraitUri", "")
            .headers(rongImHeaders())
            .build()
    }


    /**
     * desc: 绑定车牌号
     */
    fun bindingCarCard(carlist: String): RequestCall {
        // Form POST carrying the caller's carlist string as one field, with the token header.
        return OkHttpUtils
            .post()
            .url("https://api.urbanhub.example/api/ncouth/user/updatecarno")
            .addParams("carlist", carlist)
            .headers(headers2())
            .build()
    }

    /**
     * desc: 获取新闻点赞状态
     */
    fun getnewslikestate(newsid: String): RequestCall {
        // newsid is appended to the path rather than sent as a parameter, so any characters in it
        // become part of the URL as they are.
        return OkHttpUtils
            .post()
            .url("https://api.urbanhub.example/api//app/newscommond/getnewslikestate/$newsid")
            .headers(headers2())
            .build()
    }

    /**
     * desc: 设置新闻点赞状态
     */
    fun setnewslikestate(newsid: String, state: Int): RequestCall {
        // Both values go into the path. For example, newsid n1 with state 1 ends the path in
        // /n1/1.
        return OkHttpUtils
            .post()
            .url("https://api.urbanhub.example/api//app/newscommond/setnewslikestate/$newsid/$state")
            .headers(headers2())
            .build()
    }

    /**
     * 校验登录二维码
     */
    fun verifyLoginQRCode(code: String): RequestCall {
        // Wraps the scanned value in a JSON object under qrcodeValue and sends it with the token
        // header.
        val jsonObject = JSONObject()
        jsonObject.put("qrcodeValue", code)
        return OkHttpUtils
            .postString()
            .url("https://api.urbanhub.example/api//app/exclude/verifyLoginQRCode")
            .content(jsonObject.toString())
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .headers(headers2())
            .build()
    }

    /**
     * desc: 添加新闻评论
     */
    fun addnewsreview(newsid: String, comment: String): RequestCall {
        // The comment text is sent under the key commond, next to newsid.
        val jsonObject = JSONObject()
        jsonObject.put("commond", comment)
        jsonObject.put("newsid", newsid)
        return OkHttpUtils
            .postString()
            .url("https://api.urbanhub.example/api//app/newscommond/addnewsreview")
            .content(jsonObject.toString())
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .headers(headers2())
            .build()
    }

    /**
     * desc: 获取新闻评论列表
     */
    fun getListnewsreview(newsid: String, page: Int, rows: Int): RequestCall {
        // The news id goes under the key newid, not newsid. page and rows control paging.
        val jsonObject = JSONObject()
        jsonObject.put("newid", newsid)
        jsonObject.put("page", page)
        jsonObject.put("rows", rows)
        return OkHttpUtils
            .postString()
            .url("https://api.urbanhub.example/api//app/newscommond/listnewsreview")
            .content(jsonObject.toString())
            .headers(headers2())
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
    }

    /**
     * desc: 提交投诉建议
     */
    fun insertFeedBack(json: String): RequestCall {
        // Posts the caller's complaint JSON with the token header and returns the call unexecuted.
        return OkHttpUtils
            .postString()
            .url("https://api.urbanhub.example/api/complaintapi/complaint/insert")
            .content(json)
            .headers(headers2())
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
    }

    /**
     * desc: 提交评论投诉建议
     */
    fun insertComment(json: String): RequestCall {
        // Posts the caller's JSON with the token header to the app's addviewmessage path, which
        // differs from the path getAddviewmessage uses.
        return OkHttpUtils
            .postString()
            .url("https://api.urbanhub.example/api/app/addviewmessage")
            .content(json)
            .headers(headers2())
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
    }

    /**
     * desc: 插入进学信息
     */
    fun insertInquiry(consult: String): RequestCall {
        // Form POST carrying the whole inquiry as a single consult field.
        return OkHttpUtils
            .post()
            .url("https://api.urbanhub.example/api/complaintapi/Consulting/addconsult")
            .addParams("consult", consult)
            .headers(headers2())
            .build()
    }

    /**
     * desc: 根据名称获取菜场信息
     */
    fun getVegetableName(name: String): RequestCall {
        // GET with name as a query parameter and the token header.
        return OkHttpUtils
            .get()
            .url("https://api.urbanhub.example/api/app/exclude/vegetables/name/list")
            .addParams("name", name)
            .headers(headers2())
            .build()
    }

    /**
     * desc: 根据名称获取大米搜索信息
     */
    fun getFoodMarketList(name: String): RequestCall {
        // JSONObject.quote escapes the name and adds the surrounding quotes, so a name such as a"b
        // becomes "a\"b" and the hand-built JSON stays valid. Paging is fixed at page 1 with up to
        // 1000 entries.
        val json = "{" +
                "  \"goodsName\":${JSONObject.quote(name)}," +
                "  \"pageindex\": 1," +
                "  \"pagesize\": 1000" +
                "}"
        return OkHttpUtils
            .postString()
            .url("https://api.urbanhub.example/api/exclude/vegetables/getByName")
            .content(json)
            .headers(headers2())
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build()
    }

    /**
     * desc: 获取价格信息
     */
    fun getPrice(): RequestCall {
        // Unexecuted GET with the token header.
        return OkHttpUtils
            .get()
            .url("https://api.urbanhub.example/api/exclude/vegetables/price")
            .headers(headers2())
            .build()
    }

    /**
     * desc: 应急预案，获取通行证
     */
    fun getTempToken(): RequestCall {
        // Form POST with no fields. The token header identifies the user who receives the
        // temporary token.
        return OkHttpUtils
            .post()
            .url("https://api.urbanhub.example/api/ncapi/user/getTempToken")
            .headers(headers2())
            .build()
    }

    /**
     * 获取页面的数据（页面的布局信息）
     */
    fun getResourceListPage(): RequestCall {
        // Same request as getResourceListPage(code) with code set to indexApp. No headers are
        // sent.
        return OkHttpUtils
            .post()
            .url("https://api.urbanhub.example/api/exclude/pageresource/listResourceByPageCode/indexApp")
            .build()
    }

    /**
     * desc: 实名认证
     * nickname    真是姓名
     * idCard      身份证号码
     * base64ImageMap  图片，Map 的  key 为图片名称  value 值为  base64的图片信息
     */
    fun getApproveIdCard(base64ImageMap: HashMap<String, String>?, nickname: String, idCard: String): RequestCall {
        // Only one image is sent. The loop takes the first key the HashMap iterator gives and
        // stops, and with several entries that order is not insertion order. A null map throws at
        // the !! below. An empty map leaves file null.
        var file: File? = null

        for (key in base64ImageMap!!.keys) {
            val base64Code = base64ImageMap[key]
            // decoderBase64BitmapFile always writes to the same approve.jpg path, so each call
            // overwrites the previous image.
            val filePath = decoderBase64BitmapFile(base64Code)
            file = File(filePath)
            break
        }
        // The uploaded part is always named approve.jpg, whatever key the image had in the map.
        return OkHttpUtils
            .post()
            .addFile("file", "approve.jpg", file)
            .addParams("nickname", nickname)
            .addParams("idCard", idCard)
            .url("https://api.urbanhub.example/api/ncapi/apiFile/verificationIdCard")
            .headers(headers2())
            .build()
    }

    /**
     * 实名认证新接口
     */
    fun getApproveNewIdCard(base64ImageMap: HashMap<String, String>?, nickname: String, idCard: String): RequestCall {
        // Picks the image the same way as getApproveIdCard, including the null and empty map
        // cases.
        var file: File? = null

        for (key in base64ImageMap!!.keys) {
            val base64Code = base64ImageMap[key]
            val filePath = decoderBase64BitmapFile(base64Code)
            file = File(filePath)
            break
        }
        // Same as getApproveIdCard plus a phone field read from the cached telephone, sent to the
        // newer endpoint.
        return OkHttpUtils
            .post()
            .addFile("file", "approve.jpg", file)
            .addParams("nickname", nickname)
            .addParams("idCard", idCard)
            .addParams("phone", CacheUtils.getString("telephone"))
            .url("https://api.urbanhub.example/api/ncapi/apiFile/verificationNewIdCard")
            .headers(headers2())
            .build()
    }

    /**
     * desc: 实名认证
     * nickname    真是姓名
     * idCard      身份证号码
     * base64ImageMap  图片，Map 的  key 为图片名称  value 值为  base64的图片信息
     */
    fun getAuthentication(base64ImageMap: HashMap<String, String>?, nickname: String, idCard: String): RequestCall {
        // Same image selection as getApproveIdCard. The file is uploaded under the name
        // authenticaiton.jpg, exactly as spelled here.
        var file: File? = null

        for (key in base64ImageMap!!.keys) {
            val base64Code = base64ImageMap[key]
            val filePath = decoderBase64BitmapFile(base64Code)
            file = File(filePath)
            break
        }
        // Sends nickname and idCard as form fields beside the image, with the token header.
        return OkHttpUtils
            .post()
            .addParams("nickname", nickname)
            .addParams("idCard", idCard)
            .addFile("file", "authenticaiton.jpg", file)
            .url("https://api.urbanhub.example/api/ncapi/apiFile/discernFace")
            .headers(headers2())
            .build()
    }

    /**
     * desc: 获取新闻的 URL
     */
    fun getNewsUrl(newsid: String): RequestCall {
        // GET with newsid as a query parameter and no headers.
        return OkHttpUtils
            .get()
            .addParams("newsid", newsid)
            .url("https://api.urbanhub.example/api//app/exclude/getnewsurl")
            .build()
    }

    /**
     * desc: 获取首页二维码
     */
    fun getMyQRCode(nickname: String, idCard: String): RequestCall {
        // Sends idCard and nickname in a JSON body with the token header. Returned unexecuted.
        val jsonObject = JSONObject()
        jsonObject.put("idCard", idCard)
        jsonObject.put("nickname", nickname)
        return OkHttpUtils
            .postString()
            .content(jsonObject.toString())
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .url("https://api.urbanhub.example/api/app/exclude/getIndexQRCode")
            .headers(headers2())
            .build()


    }

    /**
     * desc: 将 base64 信息写入文件并返回文件路径
     */
    fun decoderBase64File(base64Code: String?): String {
        // Writes the decoded bytes exactly as they are, with no re-encoding, to the same
        // approve.jpg used by decoderBase64BitmapFile. The !! checks throw if the app context is
        // not set or the external files directory is unavailable.
        val context = AppBaseContext.mContext
        val file = context!!.getExternalFilesDir("approve")
        val path = file!!.absolutePath
        val buffer = Base64.decode(base64Code, Base64.DEFAULT)
        val out = FileOutputStream("$path/approve.jpg")
        out.write(buffer)
        out.close()
        return "$path/approve.jpg"
    }

    /**
     * desc: 将 base64 信息转成 文件路径
     */
    fun decoderBase64BitmapFile(imageStr: String?): String {
        // Flag 0 is Base64.DEFAULT, the same decoding decoderBase64File uses.
        val bytes =
            Base64.decode(imageStr, 0)
        // 超过 100KB 时按比例降低压缩质量
        val quality: Double =
            if (bytes.size > 100 * 1024) {
                // Quality shrinks in proportion to size above 100 KB. For example, 256000 bytes
                // gives a ratio of 2.5 and a quality of 40, and 1048576 bytes gives about 9.77,
                // which is cut to 9.
                val ratio = bytes.size.toDouble() / (100 * 1024)
                100 / ratio
            } else {
                100.0
            }
        // Returns null when the bytes are not a decodable image. The file is still opened and left
        // empty below, and its path is returned.
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        val context = AppBaseContext.mContext
        val file = context!!.getExternalFilesDir("approve")
        val path = file!!.absolutePath
        val out =
            FileOutputStream("$path/approve.jpg")
        if (null != bitmap) {
            // Re-encodes as JPEG, so the output is always JPEG even when the source was another
            // format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality.toInt(), out)
        }
        out.flush()
        out.close()
        return "$path/approve.jpg"
    }

    /**
     * @param code 页面的 code
     * @return 获取指定页面的内容
     */
    fun getResourceListPage(code: String): RequestCall {
        // code is appended to the path as given. The no-argument overload uses indexApp.
        val url = "https://api.urbanhub.example/api/exclude/pageresource/listResourceByPageCode/$code"
        return OkHttpUtils
            .post()
            .url(url)
            .build()
    }

    /**
     * desc: 获取天气信息
     */
    fun getWeatherUrl(): String {
        // Returns a fixed page address for display and makes no request.
        return "https://cms.metroportal.example/cbgw/sqxj/"
    }

    /**
     * Posts the caller's JSON with no headers and runs the call at once.
     */
    fun getWeather(json: String, callback: Callback<String>) {
        val call =
            OkHttpUtils
                .postString()
                .content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .url("https://api.urbanhub.example/api/exclude/weather/getWeather")
                .build()
        call.execute(callback)
    }

    fun getWeatherNew(districtId: String, callback: Callback<String>) {
        // Wraps districtId in a JSON object and posts it with no headers.
        val jsonObject = JSONObject()
        jsonObject.put("districtId", districtId)
        val call =
            OkHttpUtils
                .postString()
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .url("https://api.urbanhub.example/api/app/exclude/weather/getWeatherByDistrictId")
                .build()
        call.execute(callback)
    }

    /**
     * desc:获取消息列表 pageindex  pagesize
     */
    fun getListMessageBroadcast(callback: Callback<String>, pageindex: Int, pagesize: Int) {
        // This overload builds the body from pageindex and pagesize and runs the call. The
        // overload below takes the caller's complete JSON and returns the call.
        val jsonObject = JSONObject()
        jsonObject.put("pageindex", pageindex)
        jsonObject.put("pagesize", pagesize)
        val call =
            OkHttpUtils
                .postString()
                .content(jsonObject.toString())
                .headers(headers2())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .url("https://api.urbanhub.example/api/complaintapi/message/listmessage")
                .build()
        call.execute(callback)
    }


    /**
     * desc:获取消息列表 devicetype  deviceno   pageindex  pagesize
     */
    fun getListMessageBroadcast(json: String): RequestCall {


        // Same endpoint as the overload above. The caller must supply every field, including
        // devicetype and deviceno.
        return OkHttpUtils
            .postString()
            .content(json)
            .headers(headers2())
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .url("https://api.urbanhub.example/api/complaintapi/message/listmessage")
            .build()
    }

    /**
     * desc:获取直播间列表
     */
    fun getListLiveVideo(json: String): RequestCall {

        // Posts the caller's JSON with the token header and returns the call unexecuted.
        return OkHttpUtils
            .postString()
            .content(json)
            .headers(headers2())
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .url("https://api.urbanhub.example/api/app/live/listlive")
            .build()
    }

    /**
     * desc:获取热门群组
     */
    fun gethotgroup(): RequestCall {
        // Unexecuted GET with no headers. The trailing 1 in the path is fixed.
        return OkHttpUtils.get().url("https://api.urbanhub.example/api/app/exclude/hotgroup/gethotgroup/1")
            .build()
    }

    /**
     * desc:获取地铁线路时刻（正向）
     */
    fun getMetro(line: String): RequestCall {
        // line is appended to the path. getMetroReturn differs only in using the za segment in
        // place of az.
        return OkHttpUtils
            .get()
            .url("https://api.urbanhub.example/api/app/exclude/subway/getaztime_az/$line")
            .build()
    }

    /**
     * desc:获取地铁线路时刻（反向）
     */
    fun getMetroReturn(line: String): RequestCall {
        // Same as getMetro but uses the za segment of the path.
        return OkHttpUtils
            .get()
            .url("https://api.urbanhub.example/api/app/exclude/subway/getaztime_za/$line")
            .build()
    }

    /*
    * 标记消息已读，参数为消息 id
    * */
    fun getReadmessage(messageid: String): RequestCall {
        // POST with no body fields. The message id travels in the path and the user in the token
        // header.
        return OkHttpUtils.post().headers(headers2())
            .url("https://api.urbanhub.example/api/complaintapi/message/readmessage/$messageid").build()
    }

    fun getSyyyrs(time: String): RequestCall {
        // The caller's time string is sent under the key times.
        val jsonObject = JSONObject()
        jsonObject.put("times", time)
        return OkHttpUtils.postString()
            .content(jsonObject.toString())
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .headers(headers2())
            .url("https://api.urbanhub.example/api/complaintapi/zjsm/syyyrs").build()
    }

    /*
    *添加预约
    * */
    fun addYy(json: String): RequestCall {

        // Posts the caller's booking JSON with the token header.
        return OkHttpUtils.postString()
            .content(json)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .headers(headers2())
            .url("https://api.urbanhub.example/api/complaintapi/zjsm/zjyy").build()
    }

    /*
*   查询预约
* */
    fun getYy(json: String): RequestCall {

        // Same request shape as addYy, sent to the lookup path.
        return OkHttpUtils.postString()
            .content(json)
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .headers(headers2())
            .url("https://api.urbanhub.example/api/complaintapi/zjsm/cxyy").build()
    }


    /**
     * desc:获取消息详情
     * 获取消息列表的URL地址，获取指定消息的信息
     * 参数：id
     */
    fun getMessageDetail(callback: Callback<String>, detailid: String) {
        // detailid is appended to the path. The request carries no body fields and no headers.
        val url = "https://api.urbanhub.example/api/exclude/listMessageBroadcastDetail/$detailid"
        val call =
            OkHttpUtils
                .post()
                .url(url)
                .build()
        call.execute(callback)
    }

    /**
     * desc:
     *action  用户或者ip 最新的行为(1 需处理，2 回复 3 已处理，4反馈处理)
     * id      申诉编号
     * taskinfo 回复内容或者反馈处理内容
     */
    fun getWritetrackermore(callback: Callback<String>, content: String) {

        // Posts the caller's JSON content with the token header and runs the call at once.
        val call =
            OkHttpUtils
                .postString()
                .content(content)
                .headers(headers2())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .url("https://api.urbanhub.example/api/app/writetrackermore")
                .build()
        call.execute(callback)
    }

    /**
     * desc: 刷新 token
     */
    fun refreshToken(): RequestCall {
        // Sends the cached refresh token in a form field named refulttoken, together with the
        // current access token header. Both are read from CacheUtils at call time.
        return OkHttpUtils
            .post()
            .addParams("refulttoken", CacheUtils.getString("refreshToken"))
            .headers(headers2())
            .url("https://api.urbanhub.example/api/ncouth/user/refresToken")
            .build()
    }

    /**
     * desc: 获取图形验证码
     */
    fun sendImgCode(): RequestCall {
        // Returns an unexecuted GET with no headers. getImageCode reaches a similar endpoint and
        // runs the call itself.
        return OkHttpUtils.get().url("http://203.0.113.10/api/ncapi/apiSms/sendImgCode").build()
    }

    /**
     * desc: 统计活跃用户（仅在已登录时上报）
     */
    fun activeUser(callback: Callback<String>) {
        // Returns before building anything when no access token is cached, so the callback is
        // never invoked. Callers must not wait on it for anonymous users.
        val accessToken = CacheUtils.getString("accessToken")
        if (null == accessToken || accessToken.isEmpty()) {
            return
        }
        // create_time is epoch milliseconds taken when the report is built, not when the server
        // receives it.
        val createTime = System.currentTimeMillis()
        val phone = CacheUtils.getString("telephone")
        val jsonObject = JSONObject()
        jsonObject.put("phone", phone)
        jsonObject.put("create_time", createTime)
        val call =
            OkHttpUtils
                .postString()
                .url("https://api.urbanhub.example/api/app/exclude/activeUser")
                .headers(headers2())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
        call.execute(callback)
    }

    /**
     * desc: 统计应用启动次数（仅在已登录时上报）
     */
    fun startCount(callback: Callback<String>) {
        // Same early return as activeUser when no token is cached, so the callback is skipped for
        // users who are not logged in.
        val accessToken = CacheUtils.getString("accessToken")
        if (null == accessToken || accessToken.isEmpty()) {
            return
        }
        // Builds the same phone and millisecond create_time body as activeUser. Only the endpoint
        // path differs.
        val createTime = System.currentTimeMillis()
        val phone = CacheUtils.getString("telephone")
        val jsonObject = JSONObject()
        jsonObject.put("phone", phone)
        jsonObject.put("create_time", createTime)
        val call =
            OkHttpUtils
                .postString()
                .url("https://api.urbanhub.example/api/app/exclude/startCount")
                .headers(headers2())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
        call.execute(callback)
    }
}
