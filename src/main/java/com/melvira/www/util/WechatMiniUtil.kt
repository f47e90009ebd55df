/*
 * Opens WeChat mini-programs through the WeChat OpenSDK. Each method creates an API object for the
 * app and fills a WXLaunchMiniProgram request with a program id, a page path and the release type.
 * It then sends the request.
 */
package com.melvira.www.util

import android.app.Activity
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.melvira.www.main.user.bean.QrInfo

object WechatMiniUtil {
    fun onWechatMini(activity: Activity?, qrInfo: QrInfo) {
        val wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID")
        val req = WXLaunchMiniProgram.Req()
        req.userName = "YOUR_COMPANY_MINI_PROGRAM_ID" // 填小程序原始id
        // The whole QrInfo goes into the parm query value as a JSON string made by the shared Gson
        // instance.
        req.path =
            "pages/main-company/company/company?parm=" + GsonUtil.COMMON_GSON.getGson().toJson(qrInfo) //拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。

        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 可选打开 开发版，体验版和正式版
        wxApi.sendReq(req)
    }

    fun onWechatMiniHealth(activity: Activity?) {
        val wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID")
        val req = WXLaunchMiniProgram.Req()
        req.userName = "YOUR_HEALTH_MINI_PROGRAM_ID" // 填小程序原始id

        // Opens a fixed activity page whose id is part of the path; no caller data is passed.
        req.path = "pagesNew/activity/activity?activityId=125" //拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。

        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 可选打开 开发版，体验版和正式版
        wxApi.sendReq(req)
    }
}
