/*
 * Hosts one web page whose URL, title and share flag come from intent extras, and adds
 * page-history back navigation, an optional share menu, a photo or video picker for page file
 * inputs, full-screen video and a no-network overlay. setContentView registers with EventBus and
 * onDestroy unregisters, so networkChange only runs between the two. initData installs the WebView
 * and chrome clients and then posts the actual page load. onShowFileChooser stores the page's
 * callback in uploadMessageAboveL; the picker result comes back through onActivityResult, or
 * through the popup's clear listener, and the callback is answered once and then set to null.
 * Full-screen video moves the player view into fl_video and switches between landscape and
 * portrait.
 */
package com.melvira.www.base

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.View

import androidx.fragment.app.Fragment

import com.luck.picture.lib.PictureSelector
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.melvira.www.R
import com.melvira.www.event.NetworkEvent
import com.melvira.www.function.webview.WebViewContract
import com.melvira.www.function.webview.WebViewPresenter
import com.melvira.www.util.PictureSelectorUtil
import com.melvira.www.util.ShareUtil
import com.melvira.www.util.WebViewSetting
import com.melvira.www.util.network.util.NetworkStateUtils
import com.melvira.www.util.view.popwindow.HeadimgPop
import com.melvira.www.util.view.popwindow.SharePop
import kotlinx.android.synthetic.main.activity_web_video_view.*

import java.io.File
import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WebBaseVideoActivity : BaseActivity(), WebViewContract.View {

    /**
     * tvContent is looked up through the synthetic import of this layout, so initWebView must run
     * after the layout is set. The EventBus registration here pairs with the unregister in
     * onDestroy.
     */
    override fun setContentView() {
        setContentView(R.layout.activity_web_video_view)
        initWebView()
        EventBus.getDefault().register(this)
    }

    /**
     * Created on the first tap of the share button and reused after that.
     */
    var sharePop: SharePop? = null

    private var headimgPop: HeadimgPop? = null
    override fun setNewStatus(status: Int) {
    }

    private var presenter: WebViewContract.Presenter = WebViewPresenter()

    override fun initPresent() {
        presenter.setView(this, this)
        // The button shows only when the extra equals the literal "share". start(..., share =
        // "share") shows it, while "1" or a missing extra hides it.
        val isShare = intent.getStringExtra(SHARE) == SHARE //  app右上角是否有分享按钮
        ivRight.visibility = if (isShare) View.VISIBLE else View.GONE
        ivRight.setOnClickListener {
            if (sharePop == null) {
                sharePop = SharePop(this)
            }
            sharePop?.showPop(window?.decorView)
            // Each share action sends the URL the activity was started with, not the page
            // currently shown, and then closes the popup.
            sharePop?.setShareClickListener(object : SharePop.ShareClickListener {
                override fun shareWeChat() {
                    ShareUtil.onShareWeChat(this@WebBaseVideoActivity, intent.getStringExtra(URL))
                    sharePop!!.dismissPop()
                }

                override fun shareMoment() {
                    ShareUtil.onShareWeChatFriend(this@WebBaseVideoActivity, intent.getStringExtra(URL))
                    sharePop!!.dismissPop()
                }

                override fun shareSina() {
                    ShareUtil.onShareSinaFriend(this@WebBaseVideoActivity, intent.getStringExtra(URL))
                    sharePop!!.dismissPop()
                }

                override fun shareDingding() {
                    ShareUtil.onShareDingTalkFriend(this@WebBaseVideoActivity, intent.getStringExtra(URL))
                    sharePop!!.dismissPop()
                }
            })
        }


        // Sets the private title field, which openImageChooserActivity compares to pick the video
        // picker or the photo popup.
        title = intent.getStringExtra(TITLE)
        intent.getStringExtra(NEWID)
    }

    override fun onViewClick() {
        // Steps back through WebView history first and only finishes the activity when there is
        // nothing left to go back to.
        ivBack.setOnClickListener {
            if (tvContent.canGoBack())
                tvContent.goBack()
            else
                finish()
        }

        ivClose.setOnClickListener {
            finish()
        }
    }

    fun initWebView() {

        // Page scripts can reach this activity as the global object cityApp.
        tvContent.addJavascriptInterface(this, "cityApp")
    }

    override fun initData() {
        // Only toggles the no-network overlay. The page load below happens either way.
        checkNetwork()
        titleName.text = intent.getStringExtra(TITLE)
        tvContent.webViewClient = object : WebViewClient() {
            // For http and https links, a URL ending in ".apk" goes to an external ACTION_VIEW
            // intent. Any other link returns false when a hit-test result exists, so the WebView
            // loads it itself, and otherwise it is loaded here and true is returned. Other schemes
            // reach "return true" and are never loaded. Any exception, for example having no app
            // to open the .apk, returns false.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val hitTestResult = view.hitTestResult
                try {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        if (url.endsWith(".apk")) {
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.addCategory(Intent.CATEGORY_DEFAULT)
                            intent.data = Uri.parse(url)
                            this@WebBaseVideoActivity.startActivity(intent)
                            return true
                        }

                        if (hitTestResult != null) return false

                        view.loadUrl(url)
                    }
                } catch (ignored: Exception) {
                    return false
                }

                return true
            }
        }
        webChromeClient(tvContent)




        // Posting defers settings and the load until tvContent has been attached. This throws if
        // AppBaseContext.mContext is null.
        tvContent.post(Runnable {
            WebViewSetting(tvContent, progressBar).setting(intent.getStringExtra(URL), AppBaseContext.mContext!!)
        })
    }


    private var title: String = ""
    private var state: Int = 0
    private var logintype: String = ""
    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Holds the page's pending file-chooser callback. A WebView will not open another chooser
     * until the callback gets one onReceiveValue (null means cancel), so every path sets it back
     * to null after answering.
     */
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    private val FILE_CHOOSER_RESULT_CODE = 10000

    private fun webChromeClient(webview: WebView) {
        webview.webChromeClient = object : WebChromeClient() {

            // Returning true tells the WebView that the result will come later through the stored
            // callback.
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                uploadMessageAboveL = filePathCallback
                openImageChooserActivity()
                return true
            }

            override fun onJsAlert(webView: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                return super.onJsAlert(webView, url, message, result)
            }

            override fun onJsConfirm(webView: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                return super.onJsConfirm(webView, url, message, result)
            }

            // A progress of 40 shows the bar at 40, and a progress of 100 hides it. Any later
            // value below 100 shows it again.
            override fun onProgressChanged(webView: WebView?, newProgress: Int) {
                super.onProgressChanged(webView, newProgress)
                if (newProgress == 100) {
                    progressBar!!.visibility = View.GONE
                } else {
                    if (View.GONE == progressBar!!.visibility)
                        progressBar!!.visibility = View.VISIBLE
                    progressBar!!.progress = newProgress
                }
                super.onProgressChanged(webView, newProgress)
            }

            override fun onReceivedIcon(webView: WebView?, bitmap: Bitmap?) {
                super.onReceivedIcon(webView, bitmap)
            }

            override fun onReceivedTitle(webView: WebView?, title: String?) {
                super.onReceivedTitle(webView, title)
            }

            // Permission handling is delegated to WebViewSetting. This throws if the callback is
            // null.
            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissionsCallback?) {
                WebViewSetting.askLocation(this@WebBaseVideoActivity, origin, callback!!)
            }

            // This state belongs to this anonymous client, so only videos from tvContent share it.
            private var mCustomView: View? = null
            private var mCustomViewCallBack: IX5WebChromeClient.CustomViewCallback? = null
            // If a custom view is already showing, the new request is refused by reporting it
            // hidden right away. Otherwise the player view is placed in fl_video above the page
            // and the screen turns to landscape.
            override fun onShowCustomView(view: View, callback: IX5WebChromeClient.CustomViewCallback?) {
                super.onShowCustomView(view, callback)
                if (mCustomView != null) {
                    callback?.onCustomViewHidden()
                    return
                }
                mCustomView = view
                mCustomView?.visibility = View.VISIBLE
                mCustomViewCallBack = callback
                fl_video.addView(mCustomView)
                fl_video.visibility = View.VISIBLE
                fl_video.bringToFront()
                //设置当前activity为横屏模式
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            // Does nothing when no view is showing. Otherwise it undoes onShowCustomView in
            // reverse: it removes the view, hides the container, tells the player it is hidden and
            // goes back to portrait.
            override fun onHideCustomView() {
                super.onHideCustomView()
                if (mCustomView == null) {
                    return
                }
                mCustomView?.visibility = View.GONE
                fl_video.removeView(mCustomView)
                mCustomView = null
                fl_video.visibility = View.GONE
                mCustomViewCallBack?.onCustomViewHidden()
                //设置当前activity为竖屏模式
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    /**
     * 全屏，切换为横屏模式
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private fun setFullScreen() {
        //设置当前activity为横屏模式
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    /**
     * 退出全屏，恢复竖屏模式
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private fun quitFullScreen() {
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            //设置当前activity为竖屏模式
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Behaves the same as the back icon set up in onViewClick.
     */
    override fun onBackPressed() {
        if (tvContent.canGoBack())
            tvContent.goBack()
        else
            finish()

    }

    /**
     * An exact title match opens the video picker directly. Any other title shows the camera/album
     * popup. In both cases the chosen file arrives in onActivityResult.
     */
    private fun openImageChooserActivity() {
        if (title == "社保卡登录"){  // 社保卡视频上传
            PictureSelectorUtil(this, "video")
        }else{
            // The popup is reused, but its listeners are set again on every call.
            if (headimgPop == null) headimgPop = HeadimgPop(this)
            headimgPop?.run {
                setHeadimgPopListener(this@WebBaseVideoActivity, object : HeadimgPop.HeadimgPopListener {
                    override fun onTakePhoto() {
                        PictureSelectorUtil(this@WebBaseVideoActivity)
                        headimgPop?.dismissPop()
                    }

                    override fun onSystemAlbum() {
                        PictureSelectorUtil(this@WebBaseVideoActivity, 1)
                        headimgPop?.dismissPop()
                    }
                })
                showPop(window.decorView)
                // When the popup reports clear, the pending callback is answered with null and
                // dropped, so the page can open the chooser again.
                filePathCallbackListener(object : HeadimgPop.FilePathCallbackListener {
                    override fun clear() {
                        uploadMessageAboveL!!.onReceiveValue(null)
                        uploadMessageAboveL = null
                    }
                })
            }
        }

    }

    /**
     * （必须有） 如果缺省，当前这个Activity会完全不响应网络变化事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun networkChange(event: NetworkEvent) {
        // Only the networkType values "WIFI" and "NET" count as connected, which reloads the page
        // and hides the overlay. Any other value shows the overlay and does not reload.
        if (event.networkType == "WIFI" || event.networkType == "NET") {
            tvContent.reload()
            emptyNet.visibility = View.GONE
        } else {
            emptyNet.visibility = View.VISIBLE
        }
    }


    private fun checkNetwork() {
        if (NetworkStateUtils.hasNetworkCapability(this)) {
            emptyNet.visibility = View.GONE
        } else {
            emptyNet.visibility = View.VISIBLE
        }
    }

    /**
     * requestCode is not checked, so any result that arrives while a callback is pending is given
     * to it. With nothing pending, the result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (null == uploadMessage && null == uploadMessageAboveL) return
        // Null when the picker was cancelled or returned no Intent.
        val result = if (data == null || resultCode != Activity.RESULT_OK) null else data.data
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, data)
        } else if (uploadMessage != null) {
            uploadMessage!!.onReceiveValue(result)
            uploadMessage = null
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, intent: Intent?) {
        var results: Array<Uri>? = null
        if (resultCode == Activity.RESULT_OK && intent != null) {

            // Only the first selected item is used. Its path wins over compressPath whenever path
            // is not empty.
            val selectList = PictureSelector.obtainMultipleResult(intent)
            var path = selectList[0].compressPath
            if (selectList[0].path.length > 0) {
                path = selectList[0].path
            }

            if (path.contains("content://")) {
                results = arrayOf(Uri.parse(path))
            } else {
                val file = File(path)
                results = arrayOf(PictureSelectorUtil.getImageContentUri(this, file))
            }

        }

        // Runs on cancel too, with null results, so the chooser is always closed out.
        uploadMessageAboveL!!.onReceiveValue(results)
        uploadMessageAboveL = null
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun onReload(webview: WebView) {
        // Calls a global reload() function that the loaded page has to define.
        webview.loadUrl("javascript:reload()")
    }

    /**
     * Pauses the page and its JavaScript timers while the activity is in the background. onResume
     * resumes them in the reverse order.
     */
    override fun onPause() {
        super.onPause()
        tvContent.onPause()
        tvContent.pauseTimers()
    }

    override fun onResume() {
        super.onResume()
        tvContent.resumeTimers()
        tvContent.onResume()
    }

    override fun onDestroy() {
        // The WebView is destroyed and the EventBus subscription removed before the base class
        // tears down.
        tvContent.destroy()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * 持有当前 Activity 的弱引用
     */
    class WeeklyPacketInfo(val weeklyWebViewActivity: WebBaseVideoActivity) {
        companion object {
            /**
             * This is shared by every instance. Each new WeeklyPacketInfo overwrites it with the
             * latest activity, and the weak reference does not keep that activity alive.
             */
            private var activityWeakReference: WeakReference<WebBaseVideoActivity>? = null
        }

        init {
            activityWeakReference = WeakReference(weeklyWebViewActivity)
        }

    }

    companion object {
        /**
         * Extra keys written by start and startForResult and read back from intent in this
         * activity.
         */
        private const val URL = "url"  // 需要显示的url
        private const val TITLE = "title" //标题
        private const val SHARE = "share" //是否分享
        private const val APPID = "appid"
        private const val NEWID = "newid"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start this. appid defaults to -1 and
         * newid to "0".
         */
        fun start(
                context: Context,
                url: String,
                title: String,
                share: String,
                appid: Int = -1,
                newid: String = "0"
        ) {
            val intent = Intent(context, WebBaseVideoActivity::class.java).apply {
                putExtra(URL, url)
                putExtra(TITLE, title)
                putExtra(SHARE, share)
                putExtra(APPID, appid)
                putExtra(NEWID, newid)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }

        /**
         * Starts through the fragment with request code 1, so the result goes to that fragment. No
         * newid extra or task flag is set.
         */
        fun startForResult(
                context: Fragment,
                url: String,
                title: String,
                share: String,
                appid: Int = -1
        ) {
            val intent = Intent(context.requireContext(), WebBaseVideoActivity::class.java).apply {
                putExtra(URL, url)
                putExtra(TITLE, title)
                putExtra(SHARE, share)
                putExtra(APPID, appid)
            }
            context.startActivityForResult(intent, 1)
        }
    }
}
