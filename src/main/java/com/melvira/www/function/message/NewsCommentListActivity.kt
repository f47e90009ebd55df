/*
 * Lists the comments on one news item, fetched page by page from the remote API and appended to a
 * RecyclerView. initData reads the news id, requests page 1 and builds the adapter on the shared
 * modelList. Each response is parsed into NewCommentBean and its rows go through setMessage, which
 * appends them and marks the list finished when a page comes back shorter than limit.
 * Pull-to-refresh is off; pulling up calls onLoadMore, which asks for the next page until isLast
 * is set.
 */
package com.melvira.www.function.message

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.zackratos.ultimatebar.UltimateBar
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseActivity
import com.melvira.www.base.BaseApi
import com.melvira.www.function.message.adapter.NewsCommentCenterAdapter
import com.melvira.www.function.webview.NewCommentBean
import com.melvira.www.function.webview.Row
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper

import io.reactivex.Observable
import io.reactivex.functions.Consumer

class NewsCommentListActivity : BaseActivity(), OnLoadMoreListener {
    companion object {
        fun start(context: Context, newId: String) {
            Intent(context, NewsCommentListActivity::class.java).run {
                putExtra("newid", newId)
                context.startActivity(this)
            }
        }
    }

    private var adapter: NewsCommentCenterAdapter? = null
    /**
     * Set once a page returns fewer than limit rows; onLoadMore then stops requesting.
     */
    private var isLast = false
    /**
     * This same list instance backs the adapter, so appending here changes what the adapter shows.
     */
    private var modelList: MutableList<Row> = ArrayList()
    /**
     * Page numbers start at 1 and go up by one with each load-more.
     */
    private var page = 1
    private var limit = 10
    private var newid = ""

    override fun setContentView() {
        setContentView(R.layout.activity_news_comment)
    }

    override fun setStatusBar(color: String) {
        statusBar()
    }

    private fun statusBar() {
        UltimateBar.with(this).statusDark(false).create().immersionBar()
    }

    override fun initPresent() {
        findViewById<TextView>(R.id.titleName).text = "评论信息"
    }

    override fun onViewClick() {
        findViewById<TextView>(R.id.ivBack).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        newid = intent.getStringExtra("newid")
        // setMessage reaches the adapter through ?., so a response handled before the adapter
        // exists still appends to modelList, which the adapter is then built on.
        getListnewsreview(newid, page, limit)
        adapter = NewsCommentCenterAdapter(this, modelList as ArrayList<Row>)
        findViewById<RecyclerView>(R.id.rvMessage).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvMessage).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.rvMessage).adapter = adapter
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(this)
        // Only load-more is enabled; the list is never reset by pulling down.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshFooter(
            ClassicsFooter(
                this
            )
        )
    }

    // 设置列表展示items
    fun setMessage(bean: ArrayList<Row>) {
        // With limit 10, a page of 7 rows sets isLast, hides the empty view and still appends the
        // 7; a page of exactly 10 leaves isLast false.
        if (limit > bean.size) {
            isLast = true

            if (bean.isEmpty()) {
                // The empty view appears only when the very first result is empty; an empty later
                // page leaves the existing rows in place.
                if (modelList.isEmpty()) {
                    findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                }
                return
            } else {
                findViewById<TextView>(R.id.empty).visibility = View.GONE
            }
        }
        modelList.addAll(
            bean
        )
        adapter?.setNewData(modelList)
        adapter?.notifyDataSetChanged()
    }

    fun getListnewsreview(newid: String, pageindex: Int, pagesize: Int) {
        // The blocking execute() runs inside map, so a null body makes !! throw there and the
        // error goes to the Throwable consumer below.
        Observable.just("")
            .map { RemoteApiClient.getListnewsreview(newid, pageindex, pagesize).execute().body()!!.string() }
            .compose(BaseApi.getScheduler(this))
            .subscribe(object : Consumer<String> {
                override fun accept(response: String?) {
                    try {
                        val bean = GsonUtil.COMMON_GSON.getGson().fromJson(
                            response,
                            NewCommentBean::class.java
                        )
                        if (bean.success) {
                            setMessage(bean.rows as ArrayList<Row>)
                        } else {
                            UIHelper.showToastAsCenter(AppBaseContext.mContext, bean.message)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }, Consumer<Throwable> {
                // BaseApi.getScheduler has shown the failure toast and closed the loading dialog.
            })
    }

    // 上拉加载
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The footer's loading state ends right away, before the next page's request is sent.
        refreshLayout.finishLoadMore()
        if (!isLast){
            // page is raised before the request, whatever its outcome.
            page++
            getListnewsreview(newid, page, limit)
        }else
        {
            // Marks the footer as having no more data, so further pulls do not load.
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }
}
