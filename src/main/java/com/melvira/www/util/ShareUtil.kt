/*
 * Shares a web link through the Umeng share SDK to one of five targets: WeChat chat, WeChat
 * moments, Sina Weibo, QQ or DingTalk. Each function wraps url in a UMWeb with the same fixed
 * title, description and R.mipmap.ic_citybrain thumbnail, then sends it with a ShareAction for its
 * platform. The functions keep no state and differ only in the SHARE_MEDIA value.
 */
package com.melvira.www.util

import android.app.Activity

import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.melvira.www.R

object ShareUtil {
    /**
     * 分享链接
     */
    var SHARE_URL = "https://app.example/download/"

    fun onShareWeChat(activity: Activity?, url: String?) {
        // The url is passed as given; these functions do not check it.
        val web = UMWeb(url)
        val image = UMImage(activity, R.mipmap.ic_citybrain)
        web.title = "城市大脑"
        web.setThumb(image)
        web.description = "触摸城市脉搏，感受城市温度，享受城市服务"
        // The activity is used both to load the thumbnail and to launch the share, so it should
        // still be alive when this is called.
        ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).share()
    }

    fun onShareWeChatFriend(activity: Activity?, url: String?) {
        val web = UMWeb(url)
        web.title = "城市大脑"
        web.description = "触摸城市脉搏，感受城市温度，享受城市服务"
        val image = UMImage(activity, R.mipmap.ic_citybrain)
        web.setThumb(image)
        ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).share()
    }

    fun onShareSinaFriend(activity: Activity?, url: String?) {
        val web = UMWeb(url)
        web.title = "城市大脑"
        web.description = "触摸城市脉搏，感受城市温度，享受城市服务"
        val image = UMImage(activity, R.mipmap.ic_citybrain)
        web.setThumb(image)
        ShareAction(activity).setPlatform(SHARE_MEDIA.SINA).withMedia(web).share()
    }

    fun onShareQQFriend(
        activity: Activity?,
        url: String?
    ) {
        val web = UMWeb(url)
        web.title = "城市大脑"
        web.description = "触摸城市脉搏，感受城市温度，享受城市服务"
        val image = UMImage(activity, R.mipmap.ic_citybrain)
        web.setThumb(image)
        ShareAction(activity).setPlatform(SHARE_MEDIA.QQ).withMedia(web).share()
    }

    fun onShareDingTalkFriend(
        activity: Activity?,
        url: String?
    ) {
        val web = UMWeb(url)
        web.title = "城市大脑"
        web.description = "触摸城市脉搏，感受城市温度，享受城市服务"
        val image = UMImage(activity, R.mipmap.ic_citybrain)
        web.setThumb(image)
        ShareAction(activity).setPlatform(SHARE_MEDIA.DINGTALK).withMedia(web).share()
    }
}
