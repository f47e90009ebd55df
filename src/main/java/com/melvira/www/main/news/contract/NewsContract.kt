/*
 * Defines the news screen pair: the view receives a list of NewsTypeBean categories, which the
 * presenter's getNewsType produces.
 */
package com.melvira.www.main.news.contract

import com.melvira.www.base.BasePresenter
import com.melvira.www.base.BaseView
import com.melvira.www.main.home.model.NewsTypeBean

interface NewsContract {

    interface View : BaseView {
        fun setNewsType(bean: ArrayList<NewsTypeBean>)
    }

    abstract class Presenter : BasePresenter<View>() {
        abstract fun getNewsType()
    }

}
