/*
 * Pairs the search screen with its presenter. The Presenter declares requests for hot searches,
 * services, records and paged news, and each result comes back through the matching View setter,
 * such as setFunctionsList or setSearchRecord.
 */
package com.melvira.www.function.search

import com.melvira.www.base.BasePresenter
import com.melvira.www.base.BaseView
import com.melvira.www.main.home.model.FunctionsBean
import com.melvira.www.main.home.model.NewsBean

interface SearchContract {

    interface View : BaseView {
        fun setHotSearch(list: List<SearchModel.SearchHotBean>)
        fun setFunctionsList(list: ArrayList<FunctionsBean>)
        fun setSpeechRecognitionResult(result: String)
        fun setDataList(list: ArrayList<NewsBean>)
        fun setSearchRecord(list: List<String>)
    }

    abstract class Presenter : BasePresenter<View>() {
        abstract fun getHotSearch()
        abstract fun getFunctions(searchText : String)
        abstract fun getSearchRecord()
        abstract fun getNews(page: Int, searchText: String)
    }
}
