/*
 * Sets up a WebView from the Tencent SDK, given at construction, and starts loading content into
 * it, with an optional ProgressBar that tracks load progress. setting and newsSetting each decide
 * by prefix whether content is a URL or inline HTML, issue the load, and only then change
 * WebSettings. setting turns on a wide set of features and returns the WebSettings it changed.
 * newsSetting uses a smaller set and also installs the WebViewClient and WebChromeClient. Location
 * prompts from pages go through the companion's askLocation, which asks the user in an
 * AlertDialog.
 */
package com.melvira.www.util

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.ProgressBar
import com.amap.api.location.AMapLocationClient
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.melvira.www.base.AppBaseContext

/**
 * 关于WebView的一些配置
 *
 */
class WebViewSetting(private val wbCommon: WebView, private var progressBar: ProgressBar?) {


    fun setting(content: String, context: Context): WebSettings {
        AMapLocationClient(AppBaseContext.mContext)
        // A prefix of "http" also matches "https". Anything else is loaded as an HTML string with
        // a null base URL, so relative links in it have nothing to resolve against.
        if (content.startsWith("http")) {
            wbCommon.loadUrl(content)
        } else {
            wbCommon.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)
        }

        // The current user agent is read before it is changed, so the suffix is added to it;
        // calling setting twice on one view adds the suffix twice.
        val userClientAgent = wbCommon.getSettings().getUserAgentString()
        val settings = wbCommon.settings
        settings.javaScriptCanOpenWindowsAutomatically = true

        val webSettings = wbCommon.settings
        // The suffix is joined with no separator, so an agent ending in "Safari/537.36" becomes
        // "Safari/537.36cityBrain".
        settings.userAgentString = userClientAgent + "cityBrain"
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // Pinch zoom still works, because built-in zoom is on while the on-screen zoom buttons are
        // hidden.
        webSettings.displayZoomControls = false
        webSettings.loadWithOverviewMode = true
        webSettings.builtInZoomControls = true//是否可以缩放
        webSettings.setAppCacheEnabled(true)
        webSettings.domStorageEnabled = true
        webSettings.useWideViewPort = true
        webSettings.allowContentAccess = true// 是否可访问Content Provider的资源，默认值 true
        webSettings.loadsImagesAutomatically = true// 是否自动加载图片，默认true
        webSettings.allowFileAccess = true // 是否可访问本地文件，默认值 true
        webSettings.setSupportZoom(true)
        webSettings.setSupportMultipleWindows(false)
        webSettings.setJavaScriptEnabled(true)
        // LOAD_NO_CACHE loads resources from the network instead of the cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.setDatabaseEnabled(true)
        // Pages still ask through onGeolocationPermissionsShowPrompt; in this class only
        // newsSetting's WebChromeClient answers that prompt.
        webSettings.setGeolocationEnabled(true)// 启用地理定位
        // 设置定位的数据库路径
        val dir = AppBaseContext.mContext!!.getDir("database", Context.MODE_PRIVATE).path
        webSettings.setGeolocationDatabasePath(dir)

        // android5.0以上混合内容请求的解决办法: 安全页面里的不安全图片等仍加载，不安全的脚本和框架不加载。
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }
        // The WebSettings are returned so callers can change more settings after the ones applied
        // here.
        return webSettings
    }


    /**
     * A lighter setup for news pages, with no user-agent, cache or location settings. Unlike
     * setting, it installs both clients, so progress updates and location prompts are handled only
     * for views set up here.
     */
    fun newsSetting(content: String, context: Context){
        if(content.startsWith("http")){
            wbCommon.loadUrl(content)
        }else{
            wbCommon.loadDataWithBaseURL(null,content,"text/html","UTF-8",null);
        }
        val webSettings = wbCommon.settings
        webSettings.displayZoomControls = false
        webSettings.builtInZoomControls = true//是否可以缩放
        webSettings.domStorageEnabled = true
        webSettings.setSupportZoom(true)
        webSettings.setJavaScriptEnabled(true)

        wbCommon.webViewClient = object : WebViewClient() {
            // Every navigated URL is loaded in this same view and true is returned, so links do
            // not leave the WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }
        }

        wbCommon.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            }

            // Hides the bar at 100; otherwise it shows the bar again if hidden and sets its value,
            // so a new load after a finished one brings the bar back. Nothing happens when no
            // ProgressBar was given.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {

                super.onProgressChanged(view, newProgress)
                if (progressBar != null) {
                    if (newProgress == 100) {
                        progressBar!!.visibility = View.GONE
                    } else {
                        if (View.GONE == progressBar!!.visibility) {
                            progressBar!!.visibility = View.VISIBLE
                        }
                        progressBar!!.progress = newProgress
                    }
                        super.onProgressChanged(view, newProgress)
                }
            }

            override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
                super.onReceivedIcon(view, icon)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
            }

            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissionsCallback?
            ) {
                // callback!! throws if the SDK passes null. The dialog is built on the WebView's
                // own context, so that context must be able to host an AlertDialog.
                WebViewSetting.askLocation(wbCommon.context, origin, callback!!)
            }

            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                return super.onJsAlert(view, url, message, result)
            }

            override fun onJsConfirm(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                return super.onJsConfirm(view, url, message, result)
            }
        }
    }

    /**
     * Kept in the companion so it can be called without a WebViewSetting instance.
     */
    companion object {
        /** Asks the user whether the page at [origin] may have the location, and gives the WebView the answer for this visit. */
        fun askLocation(context: Context, origin: String?, callback: GeolocationPermissionsCallback) {
            // The last argument, false, means the answer is not kept for later requests.
            // Cancelling the dialog sends a refusal, so the page gets an answer then too.
            AlertDialog.Builder(context)
                    .setMessage("$origin 请求获取您的位置信息")
                    .setPositiveButton("允许") { _, _ -> callback.invoke(origin, true, false) }
                    .setNegativeButton("拒绝") { _, _ -> callback.invoke(origin, false, false) }
                    .setOnCancelListener { callback.invoke(origin, false, false) }
                    .show()
        }
    }
}
