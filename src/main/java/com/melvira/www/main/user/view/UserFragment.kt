/*
 * Shows the user's profile tab and sends its menu rows to other screens, rebuilding the tab on
 * every resume. init reads cached values (idCard, userName, isEnterprise, user_head) through
 * CacheUtils and picks a logged-in layout or a register/login button, then binds the click
 * listeners. Pull-to-refresh calls getUserInfo, which posts device details to the server, writes
 * the returned profile back into those cache keys and returns to the home screen. The company row
 * asks the presenter for a QR id; setQrId then polls checkAuth every two seconds until setAuth,
 * onResume or onDestroy calls stopTimer. The online-service row fetches a RongIM token, connects
 * and opens a customer-service chat through openService.
 */
package com.melvira.www.main.user.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseApi
import com.melvira.www.base.BaseFragment
import com.melvira.www.function.login.LoginManager
import com.melvira.www.function.registerlogin.RegisterLoginActivity
import com.melvira.www.main.MainActivity
import com.melvira.www.main.jkcode.view.jkCodeFragment
import com.melvira.www.main.user.bean.QrIdDetail
import com.melvira.www.main.user.contract.UserContract
import com.melvira.www.main.user.model.RongyBean
import com.melvira.www.main.user.model.UserResponse
import com.melvira.www.main.user.present.UserPresenter
import com.melvira.www.modules.qrcode.MyQrcodeActivity
import com.melvira.www.network.BaseStringCallback
import com.melvira.www.network.BroadcastAction
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.public_.Variable
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.ButtonClickUtils
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper
import com.melvira.www.util.VersionUtil
import com.melvira.www.util.view.MyCusHeader
import com.melvira.www.util.view.MyAlertDialog
import com.melvira.www.util.view.popwindow.SharePop
import com.zhy.http.okhttp.callback.StringCallback

import io.reactivex.Observable
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.CSCustomServiceInfo

import java.util.Timer
import java.util.TimerTask

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import timber.log.Timber

private const val HEAD_SERVICE_ADDRESS = "https://app-server.example/cbgw/user-avatar"

/**
 * Serves as the UserContract.View for UserPresenter, which reports back through setQrId and
 * setAuth.
 */
class UserFragment : BaseFragment(), UserContract.View {
    private var isServiceConnected = false
    private var sharePop: SharePop? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_user, container, false)
        initView()
        return fragmentView
    }

    /**
     * The presenter gets its view in onCreateView, through initView, before any click can reach
     * getQrId or checkAuth.
     */
    private var presenter: UserPresenter = UserPresenter()
    /**
     * Non-null only while QR authentication polling runs; startTimer sets it and stopTimer clears
     * it.
     */
    private var timer: Timer? = null

    /**
     * Every return to this tab re-reads the cache and rebinds every listener, so changes made on
     * other screens show without a manual refresh.
     */
    override fun onResume() {
        // 刷新
        init()
        // Coming back here while polling is still active ends the polling, with a toast saying the
        // user cancelled authentication.
        if (timer != null) stopTimer("您，取消了认证")
        super.onResume()
    }

    private fun initView() {
        presenter.setView(this)
    }

    @SuppressLint("SetTextI18n")
    private fun init() {
        val imageView2 = fragmentView.findViewById<RoundedImageView>(R.id.imageView2)
        // user_head holds the avatar address that getUserInfo builds by joining a fixed prefix
        // with the server's headimgurl.
        setUserAvatar(imageView2, CacheUtils.getString("user_head"))
        if (LoginManager.isLogin()) {
            fragmentView.findViewById<TextView>(R.id.tvLogin).visibility =
                View.GONE
            fragmentView.findViewById<TextView>(R.id.tv_qrcode).visibility = View.VISIBLE
            // Users with no cached idCard are sent to verify first; only verified users reach
            // their QR code page.
            fragmentView.findViewById<TextView>(R.id.tv_qrcode).setOnClickListener {
                val idCard = CacheUtils.getString("idCard")
                if (idCard.isNullOrBlank()) {
                    ActivityIntel.gotoApprove(requireContext())
                } else {
                    MyQrcodeActivity.start(requireContext())
                }
            }
            fragmentView.findViewById<TextView>(R.id.tvArea).visibility = View.VISIBLE
            // Masks the 8 characters at positions 6 to 13, which needs at least 14 characters.
            // Example: 110105199001011234 has middle 19900101 and shows as 110105********1234.
            // replace swaps every occurrence of that middle text.
            if (CacheUtils.getString("idCard").isNotEmpty()) {
                val idCard = CacheUtils.getString("idCard")
                // 再换下字符串
                val middle = idCard.substring(6, 14)
                val masked = idCard.replace(middle, "********")
                fragmentView.findViewById<TextView>(R.id.tvArea).text = masked
            } else {
                fragmentView.findViewById<TextView>(R.id.tvArea).text = ""
            }

            // Only the exact cached string "true" marks an enterprise account and shows the
            // company info row.
            if (CacheUtils.getString("isEnterprise").isNotEmpty() && CacheUtils.getString("isEnterprise") == "true") {
                // 是企业
                fragmentView.findViewById<ConstraintLayout>(R.id.companyInfo).visibility = View.VISIBLE
                fragmentView.findViewById<ConstraintLayout>(R.id.companyInfo).setOnClickListener {
                    // 跳转到企业基本信息界面
                    ActivityIntel.gotoCompanyInfo(requireContext())
                }
            } else {
                fragmentView.findViewById<ConstraintLayout>(R.id.companyInfo).visibility = View.GONE
            }


            // In the logged-in state the header turns into a plain name label: black 21sp text
            // that cannot be clicked.
            fragmentView.findViewById<TextView>(R.id.tvHead).text = "${CacheUtils.getString("userName")}"
            fragmentView.findViewById<TextView>(R.id.tvHead).textSize = 21F
            fragmentView.findViewById<TextView>(R.id.tvHead).setTextColor(
                ContextCompat.getColor(requireContext(), R.color.black))
            fragmentView.findViewById<TextView>(R.id.tvHead).isClickable = false
            fragmentView.findViewById<TextView>(R.id.tvHead).background = ContextCompat.getDrawable(AppBaseContext.instance.application, R.drawable.shape_user_name_bg)
            fragmentView.findViewById<ImageView>(R.id.ivHeadRight).visibility = View.GONE
            // 账号认证的tv
            fragmentView.findViewById<TextView>(R.id.tvApprove).visibility = View.VISIBLE
            // The label comes from whether an idCard is cached. Tapping it opens verification only
            // when none is cached.
            fragmentView.findViewById<TextView>(R.id.tvApprove).text = if (CacheUtils.getString("idCard")
                    .isNullOrBlank()
            ) getString(R.string.approve_false) else getString(R.string.approve_true)
            fragmentView.findViewById<TextView>(R.id.tvApprove).setOnClickListener {
                if (CacheUtils.getString("idCard")
                        .isNullOrBlank()
                ) ActivityIntel.gotoApprove(requireContext())
            }
            // 我的预约
            fragmentView.findViewById<ConstraintLayout>(R.id.appoint).setOnClickListener {
                if (CacheUtils.getString("idCard")
                        .isNullOrBlank()
                ) ActivityIntel.gotoMyAppointActivity(requireContext())
            }
        } else {
            // In the logged-out state the personal rows are hidden and the header becomes a small
            // white register/login button.
            fragmentView.findViewById<TextView>(R.id.tv_qrcode).visibility = View.GONE
            fragmentView.findViewById<ImageView>(R.id.ivHeadRight).visibility = View.GONE
            fragmentView.findViewById<ConstraintLayout>(R.id.companyInfo).visibility = View.GONE
            fragmentView.findViewById<TextView>(R.id.tvLogin).visibility = View.VISIBLE
            fragmentView.findViewById<TextView>(R.id.tvArea).visibility = View.GONE
            fragmentView.findViewById<TextView>(R.id.tvHead).background = ContextCompat.getDrawable(requireContext(), R.mipmap.ic_btn)
            fragmentView.findViewById<TextView>(R.id.tvHead).isClickable = true
            fragmentView.findViewById<TextView>(R.id.tvHead).isClickable = true
            // Clearing the flag here makes the next service click fetch a new token for whoever
            // logs in next.
            isServiceConnected = false
            fragmentView.findViewById<TextView>(R.id.tvHead).textSize = 12F
            fragmentView.findViewById<TextView>(R.id.tvHead).text = "注册/登录"
            fragmentView.findViewById<TextView>(R.id.tvHead).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.white
                )
            )
            fragmentView.findViewById<TextView>(R.id.tvHead)
                .setBackgroundResource(R.drawable.shape_radius_not_right_blue)
            fragmentView.findViewById<TextView>(R.id.tvHead).setOnClickListener {
                ActivityIntel.gotoLogin(requireContext())
            }

            fragmentView.findViewById<TextView>(R.id.tvApprove).visibility = View.GONE
        }
        // 跳转到我的资料页面
        fragmentView.findViewById<ConstraintLayout>(R.id.clUserInfo).setOnClickListener {
            ActivityIntel.gotoUserInfo(requireContext())
        }
        // "我的资料"
        fragmentView.findViewById<ConstraintLayout>(R.id.userInfo).setOnClickListener {
            ActivityIntel.gotoUserInfo(requireContext())
        }
        // 修改密码
        fragmentView.findViewById<ConstraintLayout>(R.id.changePassword).setOnClickListener {
            ActivityIntel.gotoPassWordManage(requireContext())
        }
        // 设置
        fragmentView.findViewById<ConstraintLayout>(R.id.setting).setOnClickListener {
            ActivityIntel.gotoSetting(requireContext())
        }
        // 我的留言
        fragmentView.findViewById<ConstraintLayout>(R.id.suggest).setOnClickListener {
            ActivityIntel.gotoMessageCenterActivity(requireContext())
        }
        // 我的预约
        fragmentView.findViewById<ConstraintLayout>(R.id.appoint).setOnClickListener {
            ActivityIntel.gotoMyAppointActivity(requireContext())
        }
        // 企业绑定
        fragmentView.findViewById<ConstraintLayout>(R.id.company).setOnClickListener {
            // Company binding needs three things in order: a login, a verified idCard, and WeChat
            // installed. Only then does the presenter request a QR id, which comes back through
            // setQrId.
            if (!LoginManager.isLogin()) {
                context?.let { it1 -> RegisterLoginActivity.start(it1) }
            } else {
                if (context != null) {
                    val idCard = CacheUtils.getString("idCard")
                    if (idCard.isNullOrBlank()) {
                        ActivityIntel.gotoApproveIdCardActivity(context)
                    } else {
                        if (VersionUtil.isWeixinAvailable(requireContext())) {
                            presenter.getQrId()
                        } else {
                            UIHelper.showToastAsCenter(requireContext(), "请安装微信后再试")
                        }
                    }
                }
            }
        }
        // 在线客服
        fragmentView.findViewById<ConstraintLayout>(R.id.callOnLineService).setOnClickListener {
            // Taps that come too quickly one after another are dropped, so a double tap cannot
            // start two token requests or two connects.
            if (ButtonClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // 连接融云服务器
            Timber.e("rongIm\"点击\"")
            when {
                // isServiceConnected becomes true only after a successful RongIM connect, so later
                // clicks open the chat without fetching a new token. It is reset when init sees a
                // logged-out user.
                isServiceConnected -> {
                    openService()
                }
                !LoginManager.isLogin() -> {
                    context?.let { it1 -> RegisterLoginActivity.start(it1) }
                }
                context != null -> {
                    // The token request is built inside map, so it is created under the threading
                    // that BaseApi.getScheduler applies. The subscriber then executes it with a
                    // BaseStringCallback.
                    Observable.just("").map {
                        RemoteApiClient.getRongImToken()
                    }.compose(BaseApi.getScheduler(requireContext())).subscribe {
                            it.execute(object : BaseStringCallback(requireContext()) {
                                override fun succeed(response: String?): Int {
                                    // The response is parsed into RongyBean; its token drives
                                    // RongIM.connect and its code is returned to
                                    // BaseStringCallback.
                                    val tokenBean =
                                        GsonUtil.COMMON_GSON.gson.fromJson(response, RongyBean::class.java)
                                    Timber.e("rongIm$response")
                                    //建立融云连接。
                                    RongIM.connect(tokenBean.token, object : RongIMClient.ConnectCallback() {

                                        override fun onSuccess(userId: String?) {
                                            Timber.e("rongIm\"连接成功\"")
                                            openService()
                                            isServiceConnected = true
                                        }

                                        override fun onDatabaseOpened(status: RongIMClient.DatabaseOpenStatus?) {
                                            Timber.e("rongIm$status")
                                        }

                                        // The chat is opened even when the connection fails.
                                        // isServiceConnected stays false, so the next click tries to
                                        // connect again.
                                        override fun onError(errorCode: RongIMClient.ConnectionErrorCode?) {
                                            Timber.e("rongIm$errorCode")
                                            openService()
                                        }
                                    })
                                    return tokenBean.code
                                }
                            }
                            )
                        }
                }
            }
        }
        // 拨打电话
        fragmentView.findViewById<ConstraintLayout>(R.id.callService).setOnClickListener {
            // Asks for confirmation before leaving the app for the dialer.
            val dialog = MyAlertDialog(requireContext(), R.layout.dialog_answer_activity)
                .setTitle("0791-12345")
            dialog.setContent("")
                .setPositiveButton("拨打")
                .setNegativeButton("取消")
                .onPositive(object : MyAlertDialog.OnCloseListener {
                    override fun onClick(dialog: Dialog?, isConfirmed: Boolean) {
                        // ACTION_DIAL only fills in the number in the dialer, and the user still
                        // places the call. NEW_TASK lets the dialer start as its own task.
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        val data = Uri.parse("tel:0791-12345")
                        intent.data = data
                        startActivity(intent)
                    }
                }).show()
            // Tapping outside the dialog closes it the same way as the cancel button.
            dialog.setCanceledOnTouchOutside(true) // 外部点击取消
        }
        // 车卡认领
        fragmentView.findViewById<ConstraintLayout>(R.id.evaluation_product).setOnClickListener {
            ActivityIntel.gotoCarCardActivity(requireContext())
        }
        // 账户安全
        fragmentView.findViewById<ConstraintLayout>(R.id.account_security).setOnClickListener {
            ActivityIntel.gotoAccountSecurity(requireContext())
        }
        /**
         * 刷新
         */
        // 登录的情况下，才可以刷新个人信息
        if (LoginManager.isLogin()) {
            fragmentView.findViewById<SmartRefreshLayout>(R.id.mySwipe).setEnableRefresh(true)
        } else {
            fragmentView.findViewById<SmartRefreshLayout>(R.id.mySwipe).setEnableRefresh(false)
        }
        fragmentView.findViewById<SmartRefreshLayout>(R.id.mySwipe)
            .setRefreshHeader(MyCusHeader(requireContext()))
        // 刷新从服务器获取个人信息
        fragmentView.findViewById<SmartRefreshLayout>(R.id.mySwipe).setOnRefreshListener {
            // After a fixed 2-second delay, starts the profile request and ends the refresh
            // animation at once, without waiting for the response. If the fragment has no context
            // by then, both steps are skipped.
            fragmentView.findViewById<SmartRefreshLayout>(R.id.mySwipe).layout.postDelayed({
                getUserInfo(context ?: return@postDelayed)
                fragmentView.findViewById<SmartRefreshLayout>(R.id.mySwipe).finishRefresh(true)
            }, 2000)
        }
    }


    /**
     * 检查是否安装了指定应用
     */
    private fun checkPackInfo(packname: String): Boolean {
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = requireActivity().packageManager.getPackageInfo(packname, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return packageInfo != null
    }

    /**
     * 打开融云服务
     */
    @SuppressLint("CheckResult")
    fun openService() {
        val customService = CSCustomServiceInfo.Builder()
        customService.referrer("1001")
        // The visitor's nickname and name are the cached telephone. Without one, the current time
        // in milliseconds is used, so each such chat gets a different name.
        val target = CacheUtils.getString(
            AppBaseContext.mContext,
            "telephone", System.currentTimeMillis().toString())
        val csInfo = customService.nickName(target).name(target)
            .build()
        RongIM.getInstance().startCustomerServiceChat(requireContext(), "service", "在线客服", csInfo)
    }

    /**
     * Glide's request is tied to this fragment's lifecycle. Both the placeholder and the error
     * image are the default head icon, so a failed load still shows an avatar.
     */
    fun setUserAvatar(imageView: ImageView, photoPath: String) {
        val options = RequestOptions()
        options.placeholder(R.mipmap.ic_user_head)
        options.error(R.mipmap.ic_user_head)
        options.skipMemoryCache(false)
        //禁止缓存
        options.diskCacheStrategy(DiskCacheStrategy.NONE)

        options.placeholder(R.mipmap.ic_user_head)
        options.error(R.mipmap.ic_user_head)
        Glide.with(this).load(photoPath)
            .apply(options)
            .into(imageView)
    }

    /**
     * Stops any running poll so that the TimerTask does not keep calling the presenter after the
     * view is gone.
     */
    override fun onDestroy() {
        if (timer != null) {
            stopTimer("认证识别，请重新认证")
        }
        super.onDestroy()
    }

    /**
     * Requests the profile for the current session and, on success, stores it in the cache that
     * init reads from.
     */
    fun getUserInfo(context: Context) {
        val jsonObject = JSONObject()
        jsonObject.put("devicetoken", Variable.DEVICETOKEN)
        jsonObject.put("devicetype", 1)
        // The three values are joined with no separator, for example "Xiaomi" + "M2102" + "11"
        // gives "XiaomiM210211".
        jsonObject.put("deviceModel", Build.MANUFACTURER + Build.MODEL + Build.VERSION.RELEASE)
        val json = jsonObject.toString()


        RemoteApiClient.getUserInfo(json, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                // Only an exception whose text matches this exact 401 message counts as an expired
                // token. Every other error gets the network message.
                if ("$e" == "java.io.IOException: request failed , reponse's code is : 401") {
                    UIHelper.showToastAsCenter(context, "token已过期或无效")
                } else {
                    UIHelper.showToastAsCenter(context, "服务器出错,请检查网络")
                }
                // Either way a logout broadcast is sent, so any failed profile request ends the
                // local session.
                LocalBroadcastManager.getInstance(AppBaseContext.instance.application).sendBroadcast(
                    Intent(BroadcastAction.ACTION_LOGOUT)
                )
            }

            override fun onResponse(response: String?, id: Int) {
                // Gson yields null for a null or empty body. The NPE this causes on
                // userResponse.success is caught below, and finally guards with a null check.
                val userResponse = GsonUtil.COMMON_GSON.gson.fromJson(response, UserResponse::class.java)
                try {
                    // On success every profile field is written to the cache, listeners are told
                    // to refresh, and the user is routed.
                    if (userResponse.success) {

                        CacheUtils.putString(AppBaseContext.mContext,"idCard", userResponse.data!!.idCard ?: "")


                        // The display name uses username, then nickname, then an empty string.
                        CacheUtils.putString(AppBaseContext.mContext,"userName", userResponse.data!!.username ?: userResponse.data!!.nickname ?: "")
                        CacheUtils.putString(AppBaseContext.mContext,"telephone", userResponse.data!!.phone)
                        CacheUtils.putArraylist(AppBaseContext.mContext, "carList", userResponse.data!!.carList)

                        CacheUtils.putString(AppBaseContext.mContext,"telephone", userResponse.data!!.phone)
                        CacheUtils.putString(AppBaseContext.mContext,"sex", userResponse.data!!.sex)

                        CacheUtils.putString(AppBaseContext.mContext,"nickname", userResponse.data!!.nickname)
                        CacheUtils.putString(AppBaseContext.mContext,"source", userResponse.data!!.source)
                        CacheUtils.putString(AppBaseContext.mContext,"userid", userResponse.data!!.userid)
                        CacheUtils.putString(AppBaseContext.mContext,
                            "user_head",
                            HEAD_SERVICE_ADDRESS + userResponse.data!!.headimgurl
                        )
                        CacheUtils.putString(AppBaseContext.mContext,"isEnterprise", userResponse.data!!.isEnterprise)


                        // Posts a RefreshEvent through EventBus with current set to
                        // jkCodeFragment.REFRESH.
                        val refreshEvent = MainActivity.RefreshEvent()
                        refreshEvent.current = jkCodeFragment.REFRESH
                        EventBus.getDefault().post(refreshEvent)

                        // 进行认证身份证判断，刷新页面
                        val idCard = CacheUtils.getString("idCard")
                        // An unverified account is sent to idCard verification, and the home
                        // screen is started right after it with CLEAR_TOP.
                        if (idCard.isNullOrBlank()) {
                            ActivityIntel.gotoApproveIdCardActivity(context)
                        }
                        ActivityIntel.gotoHome(context, Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    } else {
                        // On a failed response only the server's message is shown. The cache is
                        // then updated only in finally.
                        UIHelper.showToastAsCenter(context, userResponse.message)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // 失败的响应可能不带用户数据
                    if (userResponse?.data != null) {
                        // Runs after both the success and the failure paths, and after any
                        // exception. It writes the core fields again whenever the response carried
                        // user data.
                        CacheUtils.putString(AppBaseContext.mContext,"idCard", userResponse.data!!.idCard ?: "")
                        CacheUtils.putString(AppBaseContext.mContext,"userName", userResponse.data!!.username ?: userResponse.data!!.nickname ?: "")
                        CacheUtils.putString(AppBaseContext.mContext,"nickname", userResponse.data!!.nickname)
                        CacheUtils.putString(AppBaseContext.mContext,
                            "user_head",
                            HEAD_SERVICE_ADDRESS + userResponse.data!!.headimgurl)
                        CacheUtils.putString(AppBaseContext.mContext,"telephone", userResponse.data!!.phone)
                    }
                }
            }
        })
    }

    /**
     * 成功获取二维码
     */
    override fun setQrId(bean: QrIdDetail) {
        startTimer(bean.message_content.qrid)
        ActivityIntel.gotoCompany(requireActivity(), bean.message_content.qrinfo)
    }

    /**
     * 认证结果
     */
    override fun setAuth(isSuccess: Boolean, text: String) {
        stopTimer(text)
    }

    /**
     * 启动该界面后开启轮询，自动进行判断
     */
    private fun startTimer(qrid: String) {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        // A non-daemon Timer thread, so it keeps running until cancel is called.
        timer = Timer("", false)
        // The first check runs at once and then every 2000 ms. run executes on the timer's own
        // thread, not the main thread.
        timer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                presenter.checkAuth(qrid)
            }
        }, 0, 1000L * 2)  // 两秒执行
    }

    /**
     * Shows the text even if no timer is running, then cancels and clears the timer. A later
     * startTimer begins from a clean state.
     */
    private fun stopTimer(text: String) {
        UIHelper.showToastAsCenter(AppBaseContext.mContext, text)
        timer?.cancel()
        timer = null
    }
}
