/*
 * A WebView subclass that inflates item_webview into itself and then works on the inner WebView
 * with id webView, not on itself. setWebView sets up that inner view and loads the URL from a
 * posted runnable. When progress reaches 100 percent, it calls the page's reload() script and
 * hides the caller's loading view.
 */
package com.melvira.www.util.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.melvira.www.R

class MyWebView : WebView {
    constructor(context: Context) : this(context, null)
    constructor(
        context: Context, attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.item_webview, this, true)
    }

    fun setWebView(url: String, loading: View?) {
        val webView: WebView = findViewById(R.id.webView)
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webView.settings.displayZoomControls = false
        webView.settings.javaScriptEnabled = true

        webView.settings.useWideViewPort = true//将图片调整到适合WebView的大小
        webView.settings.loadWithOverviewMode = true// 缩放至屏幕的大小
        webView.post {
            webView.loadUrl(url)
            // The progress listener is attached in the same runnable, right after loadUrl, so it
            // is in place when that load reports progress. A null loading view is skipped.
            webView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    if (newProgress == 100) {
                        onReload(view)
                        loading?.visibility = View.GONE
                    }
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun onReload(webview: WebView) {
        webview.loadUrl("javascript:reload()")
    }

}
