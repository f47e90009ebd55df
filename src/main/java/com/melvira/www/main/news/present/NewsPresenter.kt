/*
 * Supplies the news categories from a fixed list instead of a request: five NewsTypeBean entries,
 * each an id string paired with a display title, passed to the view in one synchronous call.
 */
package com.melvira.www.main.news.present

import com.melvira.www.main.home.model.NewsTypeBean
import com.melvira.www.main.news.contract.NewsContract

class NewsPresenter : NewsContract.Presenter() {
    override fun getNewsType() {
        val listData: ArrayList<NewsTypeBean> = ArrayList()
        listData.add(NewsTypeBean("456f872bfc894eeb90f643d80025feb3", "今日南昌"))
        listData.add(NewsTypeBean("74d7fbb7ea6f4ed8af36296cfe199cce", "头条新闻"))
        listData.add(NewsTypeBean("992144174e8e4290b1ba95feea44a1b6", "部门动态"))
        listData.add(NewsTypeBean("52654f755bb04e45b8d44dfab7572c0e", "县区动态"))
        listData.add(NewsTypeBean("f321d79995084aa8a6099d18bed9611d", "政策解读"))
        // The view gets the categories in the same order they were added above.
        mView.setNewsType(listData)
    }

}
