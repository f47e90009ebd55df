/*
 * Contract between the web-view page and its presenter. The presenter reads and sets a news item's
 * like state, adds comments and requests comment pages. It reports back only through setNewStatus.
 */
package com.melvira.www.function.webview

import com.melvira.www.base.BasePresenter
import com.melvira.www.base.BaseView

/**
 * WebView页面通信相关
 */
interface WebViewContract {
    interface View : BaseView {
        /**
         * Receives the like state read from the server, the state just set, or 3 after a comment
         * is added.
         */
        fun setNewStatus(status: Int)
    }

    abstract class Presenter : BasePresenter<View>() {
        abstract fun setNewsStatus(newsid: String, state: Int)
        abstract fun getNewsStatus(newsid: String)
        abstract fun addComment(newsid: String, comment: String)
        abstract fun getCommentList(newsid: String, page: Int, rows: Int)
    }

}
