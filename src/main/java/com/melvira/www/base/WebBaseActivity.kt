/*
 * Shows the web page whose URL comes in the launch intent and links page JavaScript to native
 * features. Page scripts call the methods exposed under the name "cityApp" to dial, save an image,
 * log in, scan a QR code, authenticate or close the page. Native code answers by loading
 * "javascript:" URLs that call page functions such as CallBackQRcode, CallBackAuthUser and
 * loginBack. Results from launched screens arrive in onActivityResult, keyed on resultCode, and
 * any other result completes a pending file-chooser callback. News pages also get like and comment
 * controls that go through the presenter, which reports back via setNewStatus.
 */
package com.melvira.www.base

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.cytedor.train.qrcode.ui.ScanQRCodeActivity
import com.melvira.www.R
import com.melvira.www.event.NetworkEvent
import com.melvira.www.function.login.LoginActivity
import com.melvira.www.function.login.LoginManager
import com.melvira.www.function.registerlogin.RegisterLoginActivity
import com.melvira.www.function.registerlogin.bean.SocialData
import com.melvira.www.function.registerloginnew.noPhoneLogin.NoPhoneLoginNewActivity
import com.melvira.www.function.webview.WebViewContract
import com.melvira.www.function.webview.WebViewPresenter
import com.melvira.www.main.MainActivity
import com.melvira.www.main.NewMainActivity
import com.melvira.www.network.BaseStringCallback
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.public_.PublicRequest
import com.melvira.www.public_.Variable
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.ImageUtils
import com.melvira.www.util.PictureSelectorUtil
import com.melvira.www.util.ShareUtil
import com.melvira.www.util.UIHelper
import com.melvira.www.util.WebViewSetting
import com.melvira.www.util.network.util.NetworkStateUtils
import com.melvira.www.util.view.popwindow.HeadimgPop
import com.melvira.www.util.view.popwindow.SharePop

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_webview.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * 网页管理
 */
class WebBaseActivity : BaseActivity(),WebViewContract.View{

    /**
     * Registers this activity with EventBus so that intentTabBtn and networkChange receive events.
     * onDestroy unregisters it, so the two calls must stay paired.
     */
    override fun setContentView() {
        setContentView(R.layout.activity_webview)
        initWebView()
        EventBus.getDefault().register(this)
    }

    fun initWebView() {
        // Exposes every @JavascriptInterface method of this activity to page scripts as the global
        // object cityApp, so a page can call, for example, cityApp.callPhone(...).
        tvContent.addJavascriptInterface(this,"cityApp")
    }

    private val FILE_CHOOSER_RESULT_CODE = 10000
    var sharePop: SharePop? = null
    // 点赞状态
    private var state = 0
    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Set in onShowFileChooser. It is answered and then nulled either in onActivityResultAboveL or
     * in the popup's clear callback, so each chooser request is answered once.
     */
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * getNewsStatus, setNewsStatus and addComment report their outcomes through setNewStatus on
     * this view.
     */
    private var presenter: WebViewContract.Presenter = WebViewPresenter()
    private var headimgPop: HeadimgPop? = null

    /**
     * Remembers the last value passed to callLogin, so that intentTabBtn can ask
     * Variable.getWebLoginInfo for the matching info once login reports back.
     */
    private var logintype = ""
    /**
     * Copy of the TITLE extra. "新闻" turns on the news controls, and "社保卡登录" makes the file chooser
     * go straight to the video picker.
     */
    private var title= ""

    override fun initPresent() {
        presenter.setView(this,this)
        // The share icon shows only when the SHARE extra is exactly "share". Any other value, or
        // no value, hides it.
        val isCanShare = intent.getStringExtra(SHARE)=="share"
        ivRight.visibility = if (isCanShare) View.VISIBLE else View.GONE
        ivRight.setOnClickListener{
            // The popup is created on the first tap and reused afterwards. Its listener is set
            // again on every tap. Each share option passes the page URL from the intent to
            // ShareUtil and then closes the popup.
            if (sharePop == null) {
                sharePop = SharePop(this@WebBaseActivity)
            }
            if (sharePop != null) {
                sharePop!!.showPop(window?.decorView)
            }
            sharePop?.setShareClickListener(object : SharePop.ShareClickListener {
                // 微信好友
                override fun shareWeChat() {
                    ShareUtil.onShareWeChat(this@WebBaseActivity,intent.getStringExtra(URL))
                    sharePop!!.dismissPop()
                }

                // 微信朋友圈
                override fun shareMoment() {
                    ShareUtil.onShareWeChatFriend(this@WebBaseActivity,intent.getStringExtra(URL))
                    sharePop!!.dismissPop()
                }

                // 新浪微博
                override fun shareSina() {
                    ShareUtil.onShareSinaFriend(this@WebBaseActivity,intent.getStringExtra(URL))
                    sharePop!!.dismissPop()

                }

                // 钉钉
                override fun shareDingding() {
                    ShareUtil.onShareDingTalkFriend(this@WebBaseActivity,intent.getStringExtra(URL))
                    sharePop!!.dismissPop()
                }
            })
        }

        // News controls appear only when the title is exactly "新闻". The like state is fetched only
        // for a logged-in user, so a guest sees the default icon.
        title = intent.getStringExtra(TITLE)
        val newsId = intent.getStringExtra(NEWID)
        if (title == "新闻") {
            clNews.visibility = View.VISIBLE
            if (LoginManager.isLogin()) {
                presenter.getNewsStatus(newsId)
            }
        }

        tvClose.setOnClickListener {
            addComment.visibility = View.GONE
        }
        clNews.setOnClickListener {
        }
        // The comment text is trimmed before sending. The input panel is hidden only when
        // setNewStatus receives status 3.
        ivAddComment.setOnClickListener {
            presenter.addComment(newsId,etContent.text.trim().toString())
        }

        // The comment, comment-list and like buttons share one gate. A guest is sent to the
        // register/login screen. A logged-in user with no cached "idCard" value is sent to ID
        // approval. Only after both checks does the action run.
        ll.setOnClickListener {
            if (!LoginManager.isLogin()) {
                RegisterLoginActivity.start(this)
            } else {
                if (CacheUtils.getString("idCard").isNullOrBlank()) {
                    ActivityIntel.gotoApproveIdCardActivity(this)
                } else {
                    addComment.visibility = View.VISIBLE
                }
            }
        }

        ivComment.setOnClickListener {
            if (!LoginManager.isLogin()) {
                RegisterLoginActivity.start(this)
            } else {
                if (CacheUtils.getString("idCard").isNullOrBlank()) {
                    ActivityIntel.gotoApproveIdCardActivity(this)
                } else {
                    ActivityIntel.gotoNewsCommentListActivity(this,newsId)
                }
            }
        }
        ivdz.setOnClickListener {
            if (!LoginManager.isLogin()) {
                RegisterLoginActivity.start(this)
            } else {
                if (CacheUtils.getString("idCard").isNullOrBlank()) {
                    ActivityIntel.gotoApproveIdCardActivity(this)
                } else {
                    // Sends 1 when state is 0 and 0 otherwise. state itself changes only when
                    // setNewStatus reports 0 or 1, so repeated taps before that reply send the
                    // same value.
                    presenter.setNewsStatus(newsId,if (state == 0) 1 else 0)
                }
            }
        }
    }

    override fun onViewClick() {
        ivBack.setOnClickListener {
            // Steps back through the page history first and closes the activity only when no
            // history is left. onBackPressed follows the same rule.
            if(tvContent.canGoBack()) tvContent.goBack() else finish()
        }
        ivClose.setOnClickListener {
            finish()
        }
    }

    @JavascriptInterface
    fun callPhone(phone:String) {
        val callIntent = Intent(Intent.ACTION_DIAL)
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        callIntent.data = Uri.parse(phone)
        startActivity(callIntent)
    }

    /**
     * 保存图片到本地相册
     */
    @JavascriptInterface
    fun getImage(imageUrl: String) {
        // The image is fetched and stored off the main thread by galleryAddPic. Only the result
        // toast comes back to the UI.
        galleryAddPic(imageUrl)
    }
    @JavascriptInterface
    fun getSocialCode(socialCode:String) {
        // Bridge methods are not called on the UI thread, so the login flow, which shows toasts
        // and starts activities, is moved there.
        runOnUiThread { loginWithSocialCode(socialCode,this) }
    }
    /**
     * Every construction replaces the single weak reference kept in the companion. Only the most
     * recent activity is held, and holding it weakly does not keep it alive.
     */
    class WeeklyPacketInfo(val weeklyWebViewActivity: WebBaseActivity) {


        init {
            activityWeakReference = WeakReference(weeklyWebViewActivity)
        }

        companion object {
            private var activityWeakReference: WeakReference<WebBaseActivity>? = null
        }
    }

    /**
     * 卡扫码登录
     */
    fun loginWithSocialCode(socialCode:String,context:Context) {
        // The code is wrapped in an Observable, mapped to a call object from RemoteApiClient and
        // scheduled by BaseApi.getScheduler. The call is then executed with a BaseStringCallback,
        // and the response JSON is parsed into SocialData.
        Observable.just(socialCode)
                .map {

                    RemoteApiClient.loginWithSocialCode(socialCode)
                }
                .compose(BaseApi.getScheduler(context))
                .subscribe { call ->
                    call.execute(
                            object : BaseStringCallback(context) {
                                override fun succeed(responseStr: String?): Int {
                                    val data = GsonUtil.COMMON_GSON.gson.fromJson<SocialData>(responseStr,SocialData::class.java)
                                    var loginData = data.data
                                    // On success, havephone decides the route. 1 stores the
                                    // tokens, passes the access token to NewMainActivity and then
                                    // loads user info. 0 continues without a phone number. Any
                                    // other value does nothing. On failure the server message is
                                    // shown.
                                    if (data.success) {
                                        when(loginData.havephone) {
                                            1 -> {
                                                try {
                                                    if (data.success) {
                                                        CacheUtils.putString(AppBaseContext.mContext,"accessToken", data.data.access_token)
                                                        CacheUtils.putString(AppBaseContext.mContext,"token_type", data.data.token_type)
                                                        CacheUtils.putString(AppBaseContext.mContext,"refreshToken", data.data.refresh_token)
                                                        CacheUtils.putString(AppBaseContext.mContext,"scope", data.data.scope)
                                                        NewMainActivity.setToken(data?.data?.access_token.toString())
                                                    } else {
                                                        UIHelper.showToastAsCenter(context, data.message)
                                                    }
                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                } finally {
                                                    // accessToken is written in the finally block, so it
                                                    // is stored even if one of the earlier writes
                                                    // throws.
                                                    CacheUtils.putString(AppBaseContext.mContext,"accessToken", data.data.access_token)
                                                }
                                                PublicRequest.getUserInfo(this@WebBaseActivity)
                                            }
                                            0 -> {
                                                // An empty or missing tranid means no account
                                                // matched, so a toast is shown. Otherwise the tranid
                                                // is handed to NoPhoneLoginNewActivity.
                                                if(loginData.tranid.isNullOrEmpty())
                                                UIHelper.showToastAsCenter(context, "没有该社保账号")else
                                                NoPhoneLoginNewActivity.start(context,loginData.tranid)
                                            }
                                        }
                                    } else {
                                        UIHelper.showToastAsCenter(context, data.message)
                                    }
                                    // The response code is returned to BaseStringCallback,
                                    // whatever branch was taken above.
                                    return data.code
                                }
                            })
                }
    }
    @JavascriptInterface
    fun authUser(token:String) = runOnUiThread {
        // The value "close" means the page has finished: a toast is shown and the activity closes.
        // Any other token only opens the authentication screen, and its value is not used. The
        // screen's answer comes back as resultCode 12.
        if(token == "close") {
            UIHelper.showToastAsCenter(AppBaseContext.instance.applicationContext, "提交成功")
            finish()
        } else
        ActivityIntel.gotoAuthenticationActivity(this)
    }
    @SuppressLint("SetJavaScriptEnabled")
    fun onCallBackAuthUser(isAuth:String) {
        val appid = intent.getIntExtra(APPID,-1)
        // Builds the argument as a JSON literal in which appid is quoted as a string. For example,
        // appid 5 and isAuth "1" give {"appid":"5","isAuth":"1","devicetype":1}. appid is -1 when
        // the launcher passed none.
        val info = "{\n" +
                " \"appid\":\"" + appid +"\"," +
                "\n" +
                " \"isAuth\":\"" + isAuth +"\"," +
                "\n" +
                "  \"devicetype\":1\n" +
                "}"
        // Posting to the view runs loadUrl on the UI thread, even when this method is reached from
        // elsewhere.
        tvContent.post{
            tvContent.loadUrl("javascript: CallBackAuthUser(" + info + ")")
        }
    }

    @JavascriptInterface
    fun finishPage() {
        finish()
    }

    private fun galleryAddPic(url: String) {
        // saveUrlImageToGallery runs on the io scheduler and its boolean picks the toast text on
        // the main thread. An error in the stream also shows the failure toast instead of reaching
        // the caller.
        Observable.just(url)
            .map {
                ImageUtils.saveUrlImageToGallery(this, it)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                UIHelper.showToastAsCenter(
                    AppBaseContext.instance.applicationContext,
                    if (it) "图片保存成功" else "图片保存失败"
                )
        }, { UIHelper.showToastAsCenter(AppBaseContext.instance.applicationContext, "图片保存失败") })

    }


    @JavascriptInterface
    fun callLogin(login: String) {
        // "1" opens approval and "2" opens LoginActivity with 10. Any other value opens nothing
        // but is still stored in logintype.
        when(login) {
            "1" -> ActivityIntel.gotoApprove(this)
            "2" -> LoginActivity.start(this, 10)
        }
        logintype = login
    }

    @JavascriptInterface
    fun CallQRcode() {
        runOnUiThread {
            // The scan result comes back through onActivityResult, which treats resultCode 11 as a
            // QR result.
            ScanQRCodeActivity.start(this,true)
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    fun onCallLoginBack(json: String) {
        tvContent.post(object : Runnable {
            override fun run() {
                // json is inserted as the raw argument of loginBack, so the caller must pass a
                // valid JavaScript expression, such as an object literal.
                tvContent.loadUrl("javascript: loginBack( " + json +")")
            }

        })
    }

    override fun initData() {
        checkNetwork()
        // initData shows the network overlay state, sets the title, installs the URL and chrome
        // clients, and only then starts the load.
        Log.d("web",intent.getStringExtra(URL))
        titleName.text = intent.getStringExtra(TITLE)
        tvContent.webViewClient = object : WebViewClient() {
            // Returning true means this code handled the URL and the WebView must not load it.
            // Returning false lets the WebView load it itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val hitTestResult = view.hitTestResult
                try {
                    // Any scheme other than http or https leaves the WebView. A URL containing
                    // "tel" goes to the dialer. Every other such URL goes to whichever app handles
                    // ACTION_VIEW. If no app matches, startActivity throws and the catch block
                    // returns false.
                    if (!url.startsWith("http:") && !url.startsWith("https:")) {
                        if(url.contains("tel")) {
                            callPhone(url.replace("//",""))
                        }else {
                            val intent = Intent()
                            intent.action = "android.intent.action.VIEW"
                            intent.addCategory("android.intent.category.DEFAULT")
                            intent.data = Uri.parse(url)
                            startActivity(intent)
                            val currentUrl = tvContent.url
                            // After handing off, if the current page URL carries
                            // "android_schema=androidamap" and history exists, the WebView steps
                            // back one page.
                            if ((currentUrl.contains("android_schema=androidamap") && tvContent.canGoBack())) {
                                tvContent.goBack()
                            }

                        }
                        return true
                    } else if (url.endsWith(".apk")) {
                        val intent = Intent()
                        intent.action = "android.intent.action.VIEW"
                        intent.addCategory("android.intent.category.DEFAULT")
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                        return true
                    }
                    // With no hit-test result, the URL is loaded explicitly and reported as
                    // handled. Otherwise the WebView is left to load it.
                    if (hitTestResult == null) {
                        view.loadUrl(url)
                        return true
                    }
                    return false
                } catch (e: Exception) {
                    return false
                }

            }
        }
        webChromeClient(tvContent)
        // Every branch posts the same WebViewSetting load of the intent URL. Only titles
        // containing "专区" also drive the empty view: a URL other than "" and "www" hides it, while
        // "" or "www" shows the under-construction message.
        if(intent.getStringExtra(TITLE) == "热点新闻") {
            tvContent.post {    WebViewSetting(tvContent,progressBar).setting(intent.getStringExtra(URL),AppBaseContext.mContext!!)
            }
        } else {
            if (intent.getStringExtra(TITLE).contains("专区")) {
                    if (intent.getStringExtra(URL) != "" && intent.getStringExtra(URL) != "www"){
                        empty.visibility = View.GONE
                        message.text = "服务器异常"
                    } else {
                        empty.visibility = View.VISIBLE
                        message.text = "当前页面正在建设中"
                    }
                    tvContent.post {    WebViewSetting(tvContent,progressBar).setting(intent.getStringExtra(URL),AppBaseContext.mContext!!) }
                } else {
                    tvContent.post {    WebViewSetting(tvContent,progressBar).setting(intent.getStringExtra(URL),AppBaseContext.mContext!!) }
            }
        }
    }

    override fun setNewStatus(status: Int) {
        // 0 and 1 set both the like icon and state. 3 confirms a new comment and hides the input
        // panel. Other values are ignored.
        when (status) {
            0 -> {
                ivdz.setImageResource(R.mipmap.ic_news_dz)
                state = 0
            }
            1-> {
                ivdz.setImageResource(R.mipmap.ic_news_select)
                state = 1

            }
            // 添加评论
            3->{
                UIHelper.showToastAsCenter(this,"添加评论成功")
                addComment.visibility =  View.GONE
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun onReload(webview: WebView) {
        // Calls the page's own reload() function rather than reloading the WebView, so the page
        // decides what to refresh.
        webview.loadUrl("javascript:reload()")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun intentTabBtn(tabEvent: MainActivity.TabEvent) {
        // Only current 10 is handled. It sends the login info for the stored logintype back to the
        // page through loginBack.
        when (tabEvent.current) {
            10 -> {
                onCallLoginBack(Variable.getWebLoginInfo(logintype))
            }
        }
    }

    private fun webChromeClient(webview: WebView) {
        webview.webChromeClient = object : WebChromeClient() {
            //For Android 5.0+
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                // Returning true tells the WebView that this app will answer filePathCallback. It
                // is kept until onActivityResultAboveL or the popup's clear callback answers it.
                uploadMessageAboveL = filePathCallback
                openImageChooserActivity()
                return true
            }
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // At 100 the bar hides. Any lower value shows the bar again if it was hidden and
                // sets its progress, so a new load after completion brings the bar back.
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE//加载完网页进度条消失
                } else {
                    if (View.GONE == progressBar.visibility) {//开始加载网页时显示进度条
                        progressBar.visibility = View.VISIBLE
                    }
                    progressBar.progress = newProgress//设置进度值
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
                super.onReceivedIcon(view, icon)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)

            }
            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissionsCallback?) {
                // Location prompts are delegated to WebViewSetting.askLocation. The callback is
                // assumed to be non-null here.
                WebViewSetting.askLocation(this@WebBaseActivity, origin, callback!!)
            }
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {

                return super.onJsAlert(view, url, message, result)
            }
            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                return super.onJsConfirm(view, url, message, result)
            }
        }
    }

    override fun onBackPressed() {
        if(tvContent.canGoBack()) tvContent.goBack() else finish()
    }
    private fun openImageChooserActivity() {

        // For "社保卡登录" the video picker opens directly and no popup is shown. The chooser callback
        // stays pending until onActivityResult.
        if(title == "社保卡登录") {
            PictureSelectorUtil(this, "video")
            return
        }
        if (headimgPop == null) {
            headimgPop = HeadimgPop(this)
        }
        headimgPop?.setHeadimgPopListener(this, object : HeadimgPop.HeadimgPopListener {
            override fun onTakePhoto() {
                // PictureSelectorUtil(this) and PictureSelectorUtil(this, 1) are the camera and
                // album choices. Either way the picked media returns through onActivityResult's
                // default branch.
                PictureSelectorUtil(this@WebBaseActivity)
                headimgPop?.dismissPop()

            }
            override fun onSystemAlbum() {
                PictureSelectorUtil(this@WebBaseActivity, 1)
                headimgPop?.dismissPop()
            }
        })
        headimgPop?.showPop(window.decorView)
        headimgPop?.filePathCallbackListener(object : HeadimgPop.FilePathCallbackListener {
            // Answers the pending chooser with null and clears it, so the page treats the request
            // as cancelled.
            override fun clear() {
                uploadMessageAboveL!!.onReceiveValue(null)
                uploadMessageAboveL = null
            }
        })
    }
    private fun checkNetwork() {
        // This check runs only once, from initData. Later changes arrive as NetworkEvent in
        // networkChange.
        if (NetworkStateUtils.hasNetworkCapability(this)){
            emptyNet.visibility = View.GONE
        }else{
            emptyNet.visibility = View.VISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun networkChange(event: NetworkEvent) {
        // Only "WIFI" and "NET" count as connected, and only they reload the page and hide the
        // overlay. Any other type shows the overlay.
        if (event.networkType  != "WIFI" &&event.networkType  != "NET" ) {
            emptyNet.visibility = View.VISIBLE
        }else{
            tvContent.reload()
            emptyNet.visibility = View.GONE
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The branch is chosen by resultCode, not requestCode. 11 carries a scan result, 12
        // carries an authentication flag, and a missing extra becomes "". Standard codes such as
        // RESULT_OK (-1) and RESULT_CANCELED (0) fall through to the file-chooser branch.
        when (resultCode) {
            // 二维码
            11 ->{
                val result = data?.getStringExtra("result")
                onCallBackQRcode(result ?: "")
            }
            12 ->{
                val isAuth = data?.getStringExtra("isAuth")
                onCallBackAuthUser(isAuth ?: "")
            }
            else ->{
                // Without a pending chooser callback there is nothing to answer. When both are
                // pending, uploadMessageAboveL takes priority.
                if (uploadMessage == null && uploadMessageAboveL == null) return
                val result = if (data == null || resultCode != FragmentActivity.RESULT_OK) null else data.data
                if (uploadMessageAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, data)
                } else if (uploadMessage != null) {
                    uploadMessage!!.onReceiveValue(result)
                    uploadMessage = null
                }
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, intent: Intent?) {
        var results: Array<Uri>? = null
        // A cancelled pick or missing data leaves results null, which the page reads as nothing
        // chosen. The callback is answered and cleared in either case.
        if (resultCode == FragmentActivity.RESULT_OK && intent != null) {
            val localMedia : List<LocalMedia> = PictureSelector.obtainMultipleResult(intent)
            // Only the first picked item is used. Its original path replaces the compressed one
            // whenever it is non-empty.
            var path = localMedia[0].compressPath
            val originalPath = localMedia[0].path

            if (originalPath.isNotEmpty()) {
                path = localMedia[0].path
            }
            // A path that is already a content URI is parsed directly. A file path such as
            // "/storage/emulated/0/DCIM/a.jpg" is turned into a content URI by getImageContentUri.
            if (path.contains("content://")) {
                results = arrayOf(Uri.parse(path))
            } else {
                val file = File(path)
                val uri = PictureSelectorUtil.getImageContentUri(this,file)
                results = arrayOf(uri)
            }
        }
        uploadMessageAboveL!!.onReceiveValue(results)
        uploadMessageAboveL = null
    }

    override fun onPause() {
        super.onPause()
        tvContent.onPause()
        // pauseTimers pauses timers for every WebView in the process, not only this one, so
        // onResume must resume them.
        tvContent.pauseTimers()
    }

    override fun onResume() {
        super.onResume()
        tvContent.resumeTimers()
        tvContent.onResume()
    }
     override fun onDestroy() {
        // The WebView is destroyed and EventBus is unregistered before super.onDestroy, so no
        // event reaches a destroyed view.
        tvContent.destroy()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
    /**
     * 将扫码结果传回网页
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun onCallBackQRcode(json: String) {
        val appid = intent.getIntExtra(APPID,-1)
        // Same shape as the authentication payload, except that the scanned text is escaped. For
        // example, appid 3 and text abc give {"appid":"3","qrcode":"abc","devicetype":1}.
        val info = "{\n" +
                " \"appid\":\"" + appid +"\"," +
                "\n" +
                " \"qrcode\":\"" + escapeJsString(json) +"\"," +
                "\n" +
                "  \"devicetype\":1\n" +
                "}"
        tvContent.post(object : Runnable {
            override fun run() {
                tvContent.loadUrl("javascript: CallBackQRcode(" + info + ")")
            }

        })
    }

    // 扫码内容来自外部，拼进脚本字符串前先按 JSON 转义；javascript: 地址还会先做百分号解码，故 % 写作 %25
    private fun escapeJsString(value: String): String {
        // JSONObject.quote returns the value wrapped in quotes, and substring removes those outer
        // quotes. For example, say "hi" 5% becomes say \"hi\" 5% and then say \"hi\" 5%25.
        return JSONObject.quote(value).let { it.substring(1, it.length - 1) }.replace("%", "%25")
    }

    companion object {
        /**
         * Intent extra keys shared by the start methods and by the readers in initPresent,
         * initData and the callback builders.
         */
        private const val APPID = "appid"
        private const val TITLE = "title"
        private const val SHARE = "share"
        private const val URL = "url"
        private const val NEWID = "newid"

        /**
         * 启动 @param context,@param url
         */
        fun start(context: Context, url: String, title: String, share: String, appid: Int = -1, newid: String = "0") {
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the page. newid defaults to
            // "0", and appid defaults to -1.
            val intent = Intent(context, WebBaseActivity::class.java)
            intent.putExtra(URL, url)
            intent.putExtra(TITLE, title)
            intent.putExtra(SHARE, share)
            intent.putExtra(APPID, appid)
            intent.putExtra(NEWID, newid)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        fun startForResult(context: Fragment, url: String, title: String, share: String, appid: Int = -1) {
            // Starts the page for a result with request code 1 through the fragment, without the
            // new-task flag and without a NEWID extra.
            val intent = Intent(context.requireContext(), WebBaseActivity::class.java)
            intent.putExtra(URL, url)
            intent.putExtra(TITLE, title)
            intent.putExtra(SHARE, share)
            intent.putExtra(APPID, appid)
            context.startActivityForResult(intent, 1)
        }

    }
}
