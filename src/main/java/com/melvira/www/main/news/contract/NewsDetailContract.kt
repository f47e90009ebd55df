/*
 * Pairs a view that shows one NewsDetail with a presenter that loads it by manuscript and channel
 * id, either of which callers may omit.
 */
package com.melvira.www.main.news.contract

import com.melvira.www.base.BasePresenter
import com.melvira.www.base.BaseView
import com.melvira.www.main.home.model.NewsDetail

interface NewsDetailContract {

    interface View : BaseView {
        fun setNewsDetail(bean: NewsDetail)
    }

    abstract class Presenter : BasePresenter<View>() {
        abstract fun getNewsDetail(manuscriptId: String = "", channelId: String = "")
    }

}
