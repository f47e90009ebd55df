/*
 * Central navigation helper: each method starts one screen of the app, and many gate that screen
 * behind LoginManager.isLogin(), sending a logged-out user to RegisterLoginActivity
 * (RegisterLoginNewActivity in the Boolean gotoLogin) instead of the target. Several also read the
 * cached "idCard" string through CacheUtils and, when it is null or blank, open
 * ApproveIdCardActivity in place of the target. Where a nullable Context is taken, null usually
 * skips navigation, but methods that use context!! throw instead. The object's one piece of state
 * is mPressedTime, which gotoApprove uses to open the approval screen at most once per two
 * seconds.
 */
package com.melvira.www.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings

import androidx.fragment.app.Fragment

import com.cytedor.train.qrcode.ui.ScanQRCodeActivity
import com.melvira.www.approve.ApproveIdCardActivity
import com.melvira.www.approve.AuthenticationActivity
import com.melvira.www.approve.CtidApproveActivity
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.WebBaseActivity
import com.melvira.www.base.WebBaseVideoActivity
import com.melvira.www.function.PatternLocker.PatternLockerActivity
import com.melvira.www.function.account.AccountSecurityActivity
import com.melvira.www.function.appoint.AppointActivity
import com.melvira.www.function.appoint.MyAppointActivity
import com.melvira.www.function.appraise.AppraiseActivity
import com.melvira.www.function.biologyApprove.EmptyActivity
import com.melvira.www.function.changePwd.ChangePwdActivity
import com.melvira.www.function.changePwd.PwdManageActivity
import com.melvira.www.function.changePwd.SettingPwdActivity
import com.melvira.www.function.comment.CommentActivity
import com.melvira.www.function.company.CompanyInfoActivity
import com.melvira.www.function.feedback.FeedBackActivity
import com.melvira.www.function.forgetPassword.ForgetPassWordActivity
import com.melvira.www.function.inquiry.InquiryActivity
import com.melvira.www.function.liveVideo.LiveVideoActivity
import com.melvira.www.function.login.LoginManager
import com.melvira.www.function.message.MessageCenterActivity
import com.melvira.www.function.message.MessageCenterDetailActivity
import com.melvira.www.function.message.NewsCommentListActivity
import com.melvira.www.function.more.MoreActivity
import com.melvira.www.function.notification.notificationActivity
import com.melvira.www.function.recycler.RecyclerActivity
import com.melvira.www.function.registerlogin.RegisterLoginActivity
import com.melvira.www.function.registerloginnew.RegisterLoginNewActivity
import com.melvira.www.function.search.SearchActivity
import com.melvira.www.function.setting.AboutUsActivity
import com.melvira.www.function.setting.SettingActivity
import com.melvira.www.function.userinfo.UserInfoActivity
import com.melvira.www.main.GuidePageActivity
import com.melvira.www.main.NewMainActivity
import com.melvira.www.main.feedback.OptionsPickerInfo
import com.melvira.www.main.user.ConversationActivity
import com.melvira.www.main.user.FaceLivenessExpActivity
import com.melvira.www.main.user.bean.QrInfo
import com.melvira.www.main.user.carCard.CarCardActivity
import com.melvira.www.main.user.carCard.CarCardDialogActivity

object ActivityIntel {
    /**
     * Logged out: opens RegisterLoginActivity with the requested tab. Logged in without a cached
     * idCard: opens ApproveIdCardActivity directly, without the two-second throttle of
     * gotoApprove. Otherwise it switches the main screen to tab, so the context must be a
     * NewMainActivity because it is cast to one.
     */
    fun gotoLogin(context: Context?,tab:Int) {
        if (!LoginManager.isLogin()) {
            context?.let { RegisterLoginActivity.start(context, tab) }
        }else{
            val idCard = CacheUtils.getString("idCard")
            if(idCard.isNullOrBlank()) {
                gotoApproveIdCardActivity(context)
            }else{
                (context as NewMainActivity).setTabBtn(tab)
            }
        }
    }
    /**
     * 跳转登录 返回是否登录 true
     */
    fun gotoLogin(context: Context?): Boolean {
        // Returns false after opening RegisterLoginNewActivity or the approval screen, so callers
        // can stop what they were doing. Returns true when the user is logged in with a non-blank
        // cached idCard and nothing was opened.
        if (!LoginManager.isLogin()) {
            if (context != null) {
                RegisterLoginNewActivity.start(context)
                return false
            }
            return true
        }
        val idCard = CacheUtils.getString("idCard")
        return if (idCard.isNullOrBlank()) {
            // Goes through gotoApprove, so repeated calls within two seconds open the approval
            // screen only once but still return false each time.
            gotoApprove(context)
            false
        } else {
            true
        }
    }

    /**
     * 首页
     */
    fun gotoHome(context: Context, flag: Int) {
        // Unlike gotoMainActivity, this returns without navigating when
        // ButtonClickUtils.isFastDoubleClick() is true, and it applies caller-supplied flags.
        if (ButtonClickUtils.isFastDoubleClick()) {
            return
        }

        val intent = Intent(context, NewMainActivity::class.java)
        // The flag value is added as given, so callers combine several Intent flag bits with or
        // before passing them.
        intent.addFlags(flag)
        context.startActivity(intent)
    }

    /**
     * 跳转网页
     */
    fun gotoWebView(
            context: Context?,
            url: String,
            title: String) {

        context?.apply {
            // Opens WebBaseActivity with an empty share value.
            WebBaseActivity.start(this, url, title, "")
        }
    }

    /**
     * A positional call with exactly four strings resolves to this overload, not to the
     * share/appid one. Kotlin prefers the candidate that needs no default argument, so the fourth
     * string becomes newid here.
     */
    fun gotoWebView(
            context: Context?,
            url: String,
            title: String, newid: String) {

        context?.apply {
            WebBaseActivity.start(this, url, title, "", newid = newid)
        }
    }

    /**
     * 跳转密码锁
     */
    fun gotoPatternLockerActivity(context: Context?) {
        context?.apply {
            PatternLockerActivity.start(this)
        }
    }

    /**
     * 跳转授权页面
     */
    fun gotoEmptyActivity(context: Context?) {
        context?.apply {
            EmptyActivity.start(this)
        }
    }
    /**
     * 跳转网页
     */
    fun gotoWebView(context: Context?, url: String, title: String, share: String, appid: Int = -1) {
        // A four-string positional call binds to the newid overload instead. To land here, pass
        // appid or name the share argument; appid defaults to -1.
        context?.apply {
            WebBaseActivity.start(this, url, title, share, appid)
        }
    }

    /**
     * Takes the same arguments as the share overload of gotoWebView but opens
     * WebBaseVideoActivity.
     */
    fun gotoWebVideoView(context: Context?, url: String, title: String, share: String, appid: Int = -1) {
        context?.apply {
            WebBaseVideoActivity.start(this, url, title, share, appid)
        }
    }

    /**
     * 车卡
     */
    fun gotoCarCardActivity(context: Context?) {
        if (!LoginManager.isLogin()) {
            context?.let { RegisterLoginActivity.start(context) }
        } else {
            context?.apply {
                // Loads the cached "carList" list and hands it to CarCardActivity. Logged-out
                // users get RegisterLoginActivity instead, and a null context does nothing.
                val list: ArrayList<String> = CacheUtils.getArraylist(this, "carList")
                CarCardActivity.start(this, list)
            }
        }
    }

    /**
     * 意见反馈
     */
    fun gotoFeedBackActivity(context: Context?, optionsPickerData: List<OptionsPickerInfo>,
        position: Int = -1) {
        // position defaults to -1 and is passed unchanged to FeedBackActivity.
        if (!LoginManager.isLogin()) {
            context?.let { RegisterLoginActivity.start(context) }
        } else {
            context?.apply {
                FeedBackActivity.start(context, optionsPickerData, position)
            }
        }
    }

    /**
     * 询价单
     */
    fun gotoInquiryActivity(context: Context?) {
        if (!LoginManager.isLogin()) {
            context?.let { RegisterLoginActivity.start(context) }
        } else {
            context?.apply {
                InquiryActivity.start(context)
            }
        }
    }

    /**
     * 意见反馈
     */
    fun gotoCommentActivity(context: Context?, optionsPickerData: List<OptionsPickerInfo>) {
        if (!LoginManager.isLogin()) {
            context?.let { RegisterLoginActivity.start(context) }
        } else {
            context?.apply {
                CommentActivity.start(context, optionsPickerData)
            }
        }
    }

    /**
     * 设置
     */
    fun gotoSetting(context: Context?) {
        // There is no login check here, and context!! makes a null context throw a
        // NullPointerException.
        SettingActivity.start(context!!)
    }

    /**
     * 跳转更多页面
     */
    fun gotoMoreActivity(context: Context?) {
        context?.let {
            MoreActivity.start(context)
        }
    }

    /**
     * 热门事项更多：打开全部功能页（热门及全部分组）
     */
    fun gotoHotitemsActivity(context: Context, bundle: Bundle) {
        // Builds the intent by hand so the caller's bundle is attached as extras, which
        // gotoMoreActivity does not provide.
        val intent = Intent(context, MoreActivity::class.java)
        intent.putExtras(bundle)
        context.startActivity(intent)
    }

    /**
     * 账户安全
     */
    fun gotoAccountSecurity(context: Context?) {
        if (!LoginManager.isLogin()) {
            context?.let { RegisterLoginActivity.start(context) }
        } else {
            context?.apply {
                AccountSecurityActivity.start(context)
            }
        }
    }

    fun gotoChangePassWord(context: Context?) {
        context?.apply {
            // Here the null check wraps the login check, so a null context skips both; the outcome
            // is the same as in the login-first methods above.
            if (!LoginManager.isLogin()) {
                RegisterLoginActivity.start(this)
            } else {
                ChangePwdActivity.start(context)
            }
        }
    }

    /**
     * 忘记密码
     */
    fun forgetPassWord(context: Context?) {
        context?.apply {
            if (!LoginManager.isLogin()) {
                RegisterLoginActivity.start(this)
            } else {
                // Opens ForgetPassWordActivity with a fixed title string. Only a logged-in user
                // reaches it; everyone else goes to RegisterLoginActivity.
                ForgetPassWordActivity.start(context, "重置密码")
            }
        }
    }
    /**
     * 设置密码
     */
    fun gotoSettingPassWord(context: Context?) {
        context?.apply {
            if (!LoginManager.isLogin()) {
                RegisterLoginActivity.start(this)
            } else {
                SettingPwdActivity.start(context)
            }
        }
    }

    /**
     * 密码管理
     */
    fun gotoPassWordManage(context: Context?) {
        context?.apply {
            if (!LoginManager.isLogin()) {
                RegisterLoginActivity.start(this)
            } else {
                PwdManageActivity.start(context)
            }
        }
    }

    /**
     * 用户信息
     */
    fun gotoUserInfo(context: Context?) {
        if (!LoginManager.isLogin()) {
            context?.let { RegisterLoginActivity.start(context) }
        } else {
            context?.apply {
                // This idCard gate calls gotoApproveIdCardActivity directly, so, unlike
                // gotoLogin(context), it is not limited by the two-second throttle.
                val idCard = CacheUtils.getString("idCard")
                if(idCard.isNullOrBlank()) {
                    ActivityIntel.gotoApproveIdCardActivity(context)
                }else {
                    UserInfoActivity.start(this)
                }
            }
        }
    }

    /**
     * 企业详情
     */
    fun gotoCompanyInfo(context: Context?) {
        if (!LoginManager.isLogin()) {
            context?.let { RegisterLoginActivity.start(context) }
        } else {
            context?.apply {
                val idCard = CacheUtils.getString("idCard")
                if(idCard.isNullOrBlank()) {
                    gotoApproveIdCardActivity(context)
                }else {
                    CompanyInfoActivity.start(this)
                }
            }
        }
    }

    /**
     * 实名认证
     */
    fun gotoApproveIdCardActivity(context: Context?) {
        // Throws on a null context because of !!. Every idCard check in this object ends here,
        // either directly or through gotoApprove.
        ApproveIdCardActivity.start(context!!)
    }

    /**
     * 预约
     */
    fun gotoAppointActivity(context: Context?) {
        if (!LoginManager.isLogin()) {
            context?.let { RegisterLoginActivity.start(context) }
        } else {
            context?.apply {
                val idCard = CacheUtils.getString("idCard")
                if(idCard.isNullOrBlank()) {
                    gotoApproveIdCardActivity(context)
                }else {
                    AppointActivity.start(this)
                }
            }
        }
    }

    /**
     * 我的预约
     */
    fun gotoMyAppointActivity(context: Context?) {
        if (!LoginManager.isLogin()) {
            context?.let { RegisterLoginActivity.start(context) }
        } else {
            context?.apply {
                val idCard = CacheUtils.getString("idCard")
                if(idCard.isNullOrBlank()) {
                    gotoApproveIdCardActivity(context)
                }else {
                    MyAppointActivity.start(this)
                }
            }
        }
    }
    /**
     * 认证小程序
     */
    fun gotoCompany(activity: Activity?,qrInfo:QrInfo) {
        // Takes an Activity rather than a Context. After the login and idCard gates, the QrInfo is
        // passed to WechatMiniUtil.onWechatMini.
        if (!LoginManager.isLogin()) {
            activity?.let { RegisterLoginActivity.start(activity) }
        } else {
            activity?.apply {
                val idCard = CacheUtils.getString("idCard")
                if(idCard.isNullOrBlank()) {
                    gotoApproveIdCardActivity(activity)
                }else {
                    WechatMiniUtil.onWechatMini(this, qrInfo)
                }
            }
        }
    }
    /**
     * 跳转实名认证
     */
    fun gotoAuthenticationActivity(context: Context?) {
        // A null context throws here because of !!.
        AuthenticationActivity.start(context!!)
    }

    /**
     * 跳转会话窗口
     */
    fun gotoRongImActivity(context: Context?) {
        // A null context throws here because of !!.
        ConversationActivity.start(context!!)
    }

    /**
     * Time in milliseconds of the last approval launch from gotoApprove. It starts at 0, so the
     * first call passes the check. It is shared by all callers because ActivityIntel is a
     * singleton object.
     */
    private var mPressedTime: Long = 0

    /**
     * 跳转实名认证，两秒内只跳转一次
     */
    fun gotoApprove(context: Context?) {
        val now = System.currentTimeMillis()
        // Strictly greater than 2000 ms: a launch at 10000 sets mPressedTime to 10000. A call at
        // 11500 (difference 1500) is ignored, and a call at 12001 (difference 2001) opens the
        // screen again.
        if (now - mPressedTime > 2000) {
            gotoApproveIdCardActivity(context)
            mPressedTime = now

        }
    }


    /**
     * 首页
     */
    fun gotoMainActivity(context: Context) {
        // Has no flags and no double-click guard, unlike gotoHome.
        val intent = Intent()
        intent.setClass(context, NewMainActivity::class.java)
        context.startActivity(intent)
    }


    /**
     * 引导页
     */
    fun gotoGuidePageActivity(context: Context) {
        val intent = Intent()
        intent.setClass(context, GuidePageActivity::class.java)
        context.startActivity(intent)
    }

    /**
     * 跳转到搜索页
     */
    fun gotoSearchActivity(context: Context, type: String) {
        SearchActivity.start(context, type)
    }

    /**
     * 跳转到评价页
     */
    fun gotoAppraise(context: Context) {
        AppraiseActivity.start(context)
    }

    /**
     * 跳转到原生recycler
     */
    fun gotoRecycler(context: Context, bundle: Bundle) {
        RecyclerActivity.start(context, bundle)
    }

    /**
     * 车卡dialog
     */
    fun gotoCarCardDialogActivity(context: Context, carCardNumbers: ArrayList<String>) {
        CarCardDialogActivity.start(context, carCardNumbers)
    }

    /**
     * message_center
     */
    fun gotoMessageCenterActivity(context: Context) {
        MessageCenterActivity.start(context)
    }

    /**
     *进入直播
     */
    fun gotoLiveVideoActivity(context: Context) {
        if (!LoginManager.isLogin()) {
            // The context is non-null here, so the login gate needs no null handling.
            RegisterLoginActivity.start(context)
        } else {
            LiveVideoActivity.start(context)
        }
    }

    /**
     * 评论列表
     */

    fun gotoNewsCommentListActivity(context: Context, newId: String) {
        NewsCommentListActivity.start(context, newId)
    }
    /**
     * 跳转到消息通知
     * */
    fun gotoNotificationActivity(context: Context) {
        notificationActivity.start(context)
    }

    /**
     * 跳转到诚信中心详情
     * */
    fun gotoMessageCenterDetailActivity(context: Context, id:String ,title: String,des: String) {
        MessageCenterDetailActivity.start(context,id,title,des)
    }



    /**
     * Starts from a Fragment rather than a Context and passes nickname, idCard and type unchanged.
     */
    fun gotoFaceLivenessExpActivity(fragment: Fragment, nickname: String,idCard:String,type: String) {
        FaceLivenessExpActivity.start(fragment, nickname,idCard,type)
    }

    fun gotoCtidApproveActivity(context: Context) {
        CtidApproveActivity.start(context)
    }

    fun gotoAboutUsActivity(context: Context) {
        AboutUsActivity.start(context)
    }

    fun gotoScanQRCodeActivity(context: Context, webEnter: Boolean) {
        ScanQRCodeActivity.start(context, webEnter)
    }

    fun gotoOSSetting() {
        val intent = Intent()
        // The start goes through the application context rather than an Activity, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // Builds a "package:" URI for this app so the settings screen opens on this app's details
        // page.
        val uri = Uri.fromParts("package", AppBaseContext.instance.packageName, null)
        intent.data = uri
        AppBaseContext.instance.application.startActivity(intent)
    }


}
