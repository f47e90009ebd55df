/*
 * Shows one message's detail: the title and a first HTML body come from the launching intent, then
 * the presenter fetches the full detail by id and the body is rendered again from the response.
 * Both renderings go through WebViewSetting. It loads the HTML into the WebView and, once the page
 * finishes, runs scripts that fit images to the view width and make image clicks call the
 * JavaScript bridge registered as imagelistner. The presenter's mView and mContext are assigned
 * before the detail request is made.
 */
package com.melvira.www.function.message

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.melvira.www.R
import com.melvira.www.base.BaseActivity
import com.melvira.www.function.message.bean.MessageDetailBean
import com.melvira.www.function.message.bean.MessageListBean
import com.melvira.www.function.message.contart.MessageCenterContract
import com.melvira.www.function.message.present.MessageCenterPresenter

@Suppress("PLUGIN_IS_NOT_ENABLED")
class MessageCenterDetailActivity : BaseActivity(), MessageCenterContract.View{
    companion object {
        /**
         * The extra keys "id", "title" and "des" must match the keys read back in initPresent and
         * initData.
         */
        fun start(context: Context, id: String, title: String, des: String) {
            Intent(context, MessageCenterDetailActivity::class.java).run {
                putExtra("id", id)
                putExtra("title",title)
                putExtra("des",des)
                context.startActivity(this)
            }
        }
    }

    private val presenter: MessageCenterPresenter = MessageCenterPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
    }

    override fun setContentView() {
        setContentView(R.layout.activity_message_center_detail)
    }

    override fun initPresent() {
        presenter.mView = this
        presenter.mContext = this
        // A missing id is sent as an empty string rather than null.
        presenter.getMessageDetail(intent.getStringExtra("id") ?: "")
    }

    override fun initData() {
        findViewById<TextView>(R.id.titleName).text = intent.getStringExtra("title")
        val content =  intent.getStringExtra("des")
        // post queues the WebView setup on the view's message queue, so it runs on the main thread
        // after the current pass.
        findViewById<WebView>(R.id.tvContent).post {
            WebViewSetting(findViewById(R.id.tvContent)).setting(content,this)
        }
    }

    override fun onViewClick() {
        findViewById<TextView>(R.id.ivBack).setOnClickListener {
            finish()
        }
    }

    override fun setMessageDetail(bean: MessageDetailBean) {
        // The fetched content replaces the description from the intent; post keeps the WebView
        // work on the main thread whichever thread delivers the bean.
        findViewById<WebView>(R.id.tvContent).post {
            WebViewSetting(findViewById(R.id.tvContent)).setting(bean.content, this)
        }
    }

    override fun setMessage(bean: ArrayList<MessageListBean>) {
    }

    /**
     * Configures one WebView for read-only HTML content and owns the page-finished hooks that
     * adjust its images.
     */
    class WebViewSetting(private val wbCommon: WebView) {
        fun setting(content: String, context: Context) {
            val webSettings = wbCommon.settings
            webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            webSettings.javaScriptEnabled = true
            webSettings.displayZoomControls = false
            webSettings.builtInZoomControls = true
            webSettings.setSupportZoom(true)
            // The content is rendered from the string as text/html in UTF-8, with no base URL and
            // no history URL.
            wbCommon.loadDataWithBaseURL(
                null,
                content,
                "text/html",
                "UTF-8",
                null
            )
            wbCommon.setBackgroundColor(Color.TRANSPARENT)
            // Once loading ends, this client's onPageFinished runs imgReset and then
            // addImageClickListener.
            wbCommon.webViewClient = MyWebViewClient()
            // The name must match window.imagelistner in the script from addImageClickListener.
            wbCommon.addJavascriptInterface(JavaScriptInterface(context), "imagelistner")
            // Returning true consumes every touch event, so the WebView itself receives none of
            // them.
            wbCommon.setOnTouchListener { _, _ -> true }
        }

        inner class MyWebViewClient : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Both scripts act on the img elements present when the page finished loading.
                imgReset()
                addImageClickListener()
            }
        }

        /**
         * Sets each image to at most 100% of the page width with auto height, so it keeps its
         * aspect ratio; loadUrl with a javascript: URL runs the script in the current page.
         */
        fun imgReset() {
            wbCommon.loadUrl(
                "javascript:(function(){" +
                        "var objs = document.getElementsByTagName('img'); " +
                        "for(var i=0;i<objs.length;i++) " +
                        " {" +
                        "var img = objs[i];       " +
                        "img.style.maxWidth = '100%'; img.style.height = 'auto';  " +
                        "}" +
                        "})()"
            )
        }

        /**
         * Gives each img an onclick that passes its src to openImage on the bridge.
         */
        fun addImageClickListener() {
            wbCommon.loadUrl(
                "javascript:(function(){" +
                        "var objs = document.getElementsByTagName(\"img\"); " +
                        "for(var i=0;i<objs.length;i++) " +
                        " {" +
                        "    objs[i].onclick=function()  " +
                        "    {  " +
                        "        window.imagelistner.openImage(this.src);  " +
                        "    }" +
                        "  }" +
                        "})()"
            )
        }
    }

    class JavaScriptInterface(private val context: Context) {
        @JavascriptInterface
        fun openImage(img: String) {
        }
    }
}
