/*
 * Holds app-wide mutable session state (login flag, track id, device token, page size) plus fixed
 * endpoint bases and channel names, and builds credential strings from CacheUtils values.
 */
package com.melvira.www.public_

import com.melvira.www.util.CacheUtils
import com.melvira.www.util.TrackIdMd5

class Variable {


    companion object {

        var isLogin = false
        var trackId = ""

        const val HTTPS = "https://portal.example/api/ncapi/"
        const val HTTPS_ = "https://portal.example/"
        const val HTTPS_APP = "https://portal.example/api/"
        const val HTTP_IMAGE = "https://portal.example/api/app"
        const val HTTP_HEAD = "https://portal.example/cbgw/user-avatar"


        const val OPPO = "oppo"
        const val XIAOMI = "小米"
        const val HUAWEI = "华为"
        const val YYB = "应用宝"

        var PAGESIZE = 3
        var DEVICETOKEN = ""


        fun getParameter(appid: String = ""): String {
            // appid is inserted right after '?' with no separator added, so with appid "a=1&" the
            // result starts "?a=1&token=".
            return "?$appid" +
                "token=" + CacheUtils.getString("accessToken") +
                "&userid=" + CacheUtils.getString("userid") +
                "&code=" + CacheUtils.getString("code") +

                "&trackid=" + TrackIdMd5.getTrackId() +
                "&devicetype=1"
        }

        /**
         * Returns the same cached code, userid and accessToken as JSON text, plus the given
         * logintype.
         */
        fun getWebLoginInfo(logintype: String): String {
            return "{\n" +
                "  \"code\": \"${CacheUtils.getString("code")}\",\n" +
                "  \"userid\":\"${CacheUtils.getString("userid")}\",\n" +
                "  \"token\": \"${CacheUtils.getString("accessToken")}\"," +
                "  \"logintype\": \"$logintype\"" +
                "}"
        }
    }

}
