/*
 * Shows one news article in a WebView. The activity reads the manuscript and channel ids from its
 * launch intent, asks NewsDetailPresenter for the article, and gets the result back through
 * setNewsDetail. That callback wraps the article body in an HTML header holding the title, source
 * and publish date. It picks the scale and font sizes by content type and hands the HTML to
 * WebViewSetting. WebViewSetting configures the WebView and loads the page, and after each load it
 * injects scripts that fit images to the view width and send image taps to the bridge named
 * imagelistner.
 */
package com.melvira.www.main.news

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
import com.melvira.www.main.home.model.NewsDetail
import com.melvira.www.main.news.contract.NewsDetailContract
import com.melvira.www.main.news.present.NewsDetailPresenter
import kotlinx.android.synthetic.main.activity_message_center_detail.*
import java.text.SimpleDateFormat

class NewsDetailActivity : BaseActivity(), NewsDetailContract.View {

    /**
     * The presenter gets its view and context in initPresent before it makes any request, so the
     * article it fetches comes back to setNewsDetail on this activity.
     */
    private var presenter = NewsDetailPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
    }

    override fun setContentView() {
        setContentView(R.layout.activity_message_center_detail)
    }

    override fun initPresent() {
        presenter.mView = this@NewsDetailActivity
        presenter.mContext = this@NewsDetailActivity

        // These extras are read by the same keys that start() writes, and getStringExtra yields
        // null when the activity was launched without them.
        val manuscriptId = intent.getStringExtra("manuscriptId")
        val channelId = intent.getStringExtra("channelId")

        presenter.getNewsDetail(manuscriptId, channelId)
    }

    override fun initData() {
        titleName.text = intent.getStringExtra("title")

    }

    override fun onViewClick() {
        findViewById<TextView>(R.id.ivBack).setOnClickListener {
            finish()
        }
    }

    override fun setNewsDetail(bean: NewsDetail) {

        // post queues the page building on the view's UI thread message queue, so the WebView
        // calls run on the main thread.
        tvContent.post {
            WebViewSetting(tvContent).apply {

                // Content that contains the substring table starts zoomed out to 95 percent, uses
                // large 76px and 40px fonts, and has zoom enabled so the reader can pinch in on
                // wide tables.
                if (bean.content.contains("table")) {
                    tvContent.setInitialScale(95)
                    setting(
                        "<div style=\"color: #222222;font-size: 76px;font-weight: 1000;\">${bean.title}</div>\n" +
                            "  <div style=\"display: flex;flex-direction: row;\">\n" +
                            "   <p style=\"color: #9E9FA4;font-size: 40px;\">来源：${bean.metadata[0].metadata[0].metadataValue}</p>\n" +
                            "   <p style=\"color: #9E9FA4;font-size: 40px;margin-left: 10px;\">发布日期：${
                                SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss "

                                ).format(bean.publishedTime)
                            }</p>\n" +
                            "  </div>" + bean.content.replace(Regex("(?<!//)www"), "http://www"), this@NewsDetailActivity, true
                    )
                } else if (bean.content.contains("video")) {
                    // Video content starts at 200 percent with 32px and 20px fonts and zoom turned
                    // off. The last branch keeps the WebView's default scale and uses 22px and
                    // 13px fonts.
                    tvContent.setInitialScale(200)
                    setting(
                        "<div style=\"color: #222222;font-size: 32px;font-weight: 1000;\">${bean.title}</div>\n" +
                            "  <div style=\"display: flex;flex-direction: row;\">\n" +
                            "   <p style=\"color: #9E9FA4;font-size: 20px;\">来源：${bean.metadata[0].metadata[0].metadataValue}</p>\n" +
                            "   <p style=\"color: #9E9FA4;font-size: 20px;margin-left: 10px;\">发布日期：${
                                SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss "

                                ).format(bean.publishedTime)
                            }</p>\n" +
                            "  </div>" + bean.content.replace(Regex("(?<!//)www"), "http://www"), this@NewsDetailActivity, false
                    )
                } else {
                    setting(
                        "<div style=\"color: #222222;font-size: 22px;font-weight: 1000;\">${bean.title}</div>\n" +
                            "  <div style=\"display: flex;flex-direction: row;align-items: center;\">\n" +
                            "   <p style=\"color: #9E9FA4;font-size: 13px;\">来源：${bean.metadata[0].metadata[0].metadataValue}</p>\n" +
                            "   <p style=\"color: #9E9FA4;font-size: 13px;margin-left: 10px;\">发布日期：${
                                SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss"

                                ).format(bean.publishedTime)
                            }</p>\n" +
                            "  </div>" + bean.content.replace(Regex("(?<!//)www"), "http://www"), this@NewsDetailActivity, false
                    )
                }
            }
        }
    }

    /**
     * Wraps one WebView. setting installs the client whose onPageFinished runs imgReset and then
     * addImageClickListener, so both scripts take effect on the page it loads.
     */
    class WebViewSetting(private val wbCommon: WebView) {
        fun setting(content: String, context: Context, zoom: Boolean) {

            //设置web页面可以自动适合手机屏幕
            wbCommon.settings.apply {
                // SINGLE_COLUMN reflows content to the view width. JavaScript must stay enabled,
                // or the injected image scripts and the imagelistner bridge will not run.
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                javaScriptEnabled = true
                //设置WebView属性，能够执行Javascript脚本
                //设置缩放工具不可用
                displayZoomControls = false
                // Built-in pinch zoom is kept while the on-screen zoom buttons are hidden, and
                // setSupportZoom then decides for each page whether zoom applies.
                builtInZoomControls = true

                //设置当前的缩放工具可用
            }
            wbCommon.settings.setSupportZoom(zoom)
            wbCommon.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)
            wbCommon.setBackgroundColor(Color.TRANSPARENT)

            wbCommon.webViewClient = MyWebViewClient()
            // The bridge is registered under the name the click script calls, window.imagelistner,
            // so renaming one side requires renaming the other.
            wbCommon.addJavascriptInterface(JavaScriptInterface(context), "imagelistner")
        }

        /**
         * 对图片进行重置大小，宽度就是手机屏幕宽度，高度根据宽度比便自动缩放
         **/
        fun imgReset() {
            // Runs a script in the loaded page that caps each img at 100% of its container width
            // with auto height, which keeps the aspect ratio. It needs the DOM to exist, hence the
            // call from onPageFinished.
            wbCommon.loadUrl(
                "javascript:(function(){" +
                    "var objs = document.getElementsByTagName('img'); " +
                    "for(var i=0;i<objs.length;i++)  " +
                    "{" +
                    "var img = objs[i];       " +
                    "img.style.maxWidth = '100%'; img.style.height = 'auto';  " +
                    "}" +
                    "})()"
            )
        }

        /**
         * 为页面中的图片添加点击事件，点击时回调 imagelistner.openImage
         **/
        fun addImageClickListener() {
            // Each image's onclick passes its src to the Kotlin openImage method through the
            // imagelistner bridge.
            wbCommon.loadUrl(
                "javascript:(function(){" +
                    "var objs = document.getElementsByTagName(\"img\"); " +
                    "for(var i=0;i<objs.length;i++)  " +
                    "{" +
                    "    objs[i].onclick=function()  " +
                    "    {  " +
                    "        window.imagelistner.openImage(this.src);  " +
                    "    }  " +
                    "}" +
                    "})()"
            )
        }

        inner class MyWebViewClient : WebViewClient() {
            override fun onPageFinished(
                view: WebView?,
                url: String?
            ) {
                // After every finished load, including a reload, images are resized first and then
                // given click handlers.
                super.onPageFinished(view, url);
                imgReset();//重置webview中img标签的图片大小
                addImageClickListener();//注入js函数监听
            }
        }


    }

    class JavaScriptInterface(private val context: Context) {
        @JavascriptInterface
        fun openImage(img: String) {
        }
    }

    companion object {
        /**
         * The extra keys written here must match the keys that initPresent and initData read.
         */
        fun start(context: Context, manuscriptId: String, channelId: String, title: String) {
            val intent = Intent(context, NewsDetailActivity::class.java)
            intent.putExtra("manuscriptId", manuscriptId)
            intent.putExtra("channelId", channelId)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }
}
