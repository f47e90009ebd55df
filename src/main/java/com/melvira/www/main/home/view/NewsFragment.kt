/*
 * Shows a paged news list for one channel inside a pull-to-refresh layout. onCreateView reads the
 * channel id and title from the arguments, registers the fragment as the presenter's view,
 * requests page 1, and wires the refresh, load-more and item-click handlers. The presenter
 * delivers each page through setDataNewList, which appends it to modelList and hands the whole
 * list to the adapter. A page shorter than limit sets isLast, so onLoadMore stops requesting and
 * shows the end-of-list view. A refresh resets page, isLast and the list after a two-second delay,
 * then requests page 1 again.
 */
package com.melvira.www.main.home.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.melvira.www.R
import com.melvira.www.base.BaseFragment
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.function.message.bean.MessageListBean
import com.melvira.www.main.home.model.BannerModel
import com.melvira.www.main.home.model.BlockData
import com.melvira.www.main.home.model.FunctionsBean
import com.melvira.www.main.home.model.HomeContract
import com.melvira.www.main.home.model.HomePresenter
import com.melvira.www.main.home.model.ImagesBean
import com.melvira.www.main.home.model.Kinds
import com.melvira.www.main.home.model.Line
import com.melvira.www.main.home.model.ListAppInfoBean
import com.melvira.www.main.home.model.NewsBean
import com.melvira.www.main.home.model.NewsNewBean
import com.melvira.www.main.home.model.NewsTypeBean
import com.melvira.www.main.home.model.VegetablesListBean
import com.melvira.www.main.home.model.VegetablesPrice
import com.melvira.www.main.home.model.WeatherBeanNew
import com.melvira.www.main.news.NewsDetailActivity
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper
import com.melvira.www.util.view.MyCusHeader

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NewsFragment : BaseFragment(), HomeContract.View, OnLoadMoreListener {


    var presenter: HomePresenter = HomePresenter()
    /**
     * Next page number to request: it starts at 1, onLoadMore increments it and a refresh resets
     * it to 1.
     */
    var page: Int = 1
    /**
     * Set when a page comes back with fewer than limit items; while it is true, onLoadMore shows
     * bottom_layout instead of requesting another page.
     */
    private var isLast: Boolean = false
    private var mAdapter: HomeAdapter? = null
    /**
     * Expected page size: a page of 9 items counts as the last one because 9 < 10.
     */
    private var limit: Int = 10
    /**
     * Items accumulated across pages; the click listener indexes into it by adapter position.
     */
    var modelList: ArrayList<NewsNewBean> = ArrayList()
    private var title = ""

    var channelId = "";

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(R.layout.fragment_news, container, false)

        presenter.setView(this)

        // The fragment must be given an arguments bundle, or the !! throws; a missing key falls
        // back to an empty string.
        channelId = arguments!!.getString("chanelId","")
        title = arguments!!.getString("title","")

        presenter.getNewsNew(page, channelId)

        fragmentView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)

        fragmentView.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setRefreshHeader(MyCusHeader(requireContext()))
        fragmentView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(this)
        val footer = ClassicsFooter(requireContext())
        footer.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg))
        fragmentView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshFooter(footer)
        // A rate of 1 limits footer dragging to the footer's own height.
        fragmentView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setFooterMaxDragRate(1f)

        fragmentView.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {

                    // reload from the first page after a short delay
                    fragmentView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).layout.postDelayed({
                        page = 1
                        // The last page set isLast and showed the bottom layout; the reloaded feed
                        // can load more again.
                        isLast = false
                        fragmentView.findViewById<TextView>(R.id.bottom_layout).setVisibility(View.GONE);
                        // A fresh list replaces the accumulated one, so the page-1 results that
                        // follow are appended to an empty list rather than to the stale feed.
                        modelList = ArrayList<NewsNewBean>();
                        presenter.getNewsNew(page, channelId)
                        // The header is closed right after the request is issued, not when its
                        // data arrives.
                        fragmentView.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .finishRefresh(true)//传入false表示刷新失败
                    }, 2000)
                }
            })

        mAdapter = HomeAdapter(modelList)
        mAdapter?.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                if (modelList.size == 0) return@OnItemClickListener
                // Opens the detail screen with the tapped item's manuscriptId and channelId plus
                // this fragment's title.
                NewsDetailActivity.start(requireContext(),modelList[position].manuscriptId,modelList[position].channelId,title )
            }

        fragmentView.findViewById<RecyclerView>(R.id.spRecyclerView).setLayoutManager(
            LinearLayoutManager(activity)
        )
        fragmentView.findViewById<RecyclerView>(R.id.spRecyclerView).adapter = mAdapter
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun setMetro(bean: List<Line>, line: String, isReturn: Boolean) {
    }

    override fun setErrorBannerAndSceneList() {


    }

    override fun setBannerAndSceneList(bean: ImagesBean) {
    }

    override fun setBanner(model: BannerModel) {


    }

    override fun setNewsBlockError() {
    }

    override fun setDataList(list: ArrayList<NewsBean>) {
    }

    /**
     * With limit 10, a list of 10 is appended and paging continues, a list of 4 sets isLast and is
     * still appended, and an empty list sets isLast and returns without touching the adapter.
     */
    override fun setDataNewList(list: ArrayList<NewsNewBean>) {

        if (limit > list.size) {
            isLast = true
            if (list.isEmpty()) return
        }
        if (list.isNullOrEmpty()) {
            return
        }
        if (list.size > 0) {
            modelList.addAll(list)
            if(mAdapter == null){
                mAdapter?.notifyDataSetChanged()
            }else{
                // The adapter receives the whole accumulated modelList, not just the new page.
                mAdapter?.setNewData(modelList);
            }
        }
    }

    override fun setSceneView(blockList: List<BlockData>) {
    }

    override fun setFunctionsList(bean: ArrayList<FunctionsBean>, isSuccess: Boolean) {


    }

    override fun setHotitem(bean: List<Kinds>) {
    }

    override fun setListInfoList(bean: List<ListAppInfoBean>) {
    }

    override fun setNewsViewpager(bean: ArrayList<NewsTypeBean>) {
    }

    override fun setVegetables(model: ArrayList<VegetablesListBean>) {
    }


    override fun setMessage(bean: ArrayList<MessageListBean>) {
    }

    override fun setVegetablesPrice(model: ArrayList<VegetablesPrice>) {
    }

    override fun setWeather(bean: WeatherBeanNew) {
    }

    /**
     * Fetches a news link and opens it in a web view: the loading dialog shows on subscribe and
     * closes in doFinally, whether the call succeeds or fails.
     */
    @SuppressLint("CheckResult")
    private fun getNewsUrl(newsId: String) {

        Observable.just(newsId).map {
            // The call runs synchronously on the io scheduler, and the whole response body is read
            // as a string before it is passed to the main thread.
            RemoteApiClient.getNewsUrl(it).execute().body()!!.string()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
            UIHelper.showCustomLoadingDialog(requireContext(), false)
        }.doFinally {
            UIHelper.closeCustomLoadingProgress()
        }.doOnError {

        }.subscribe {
            // The raw string is parsed into BaseHttpResponse so that its code and data fields can
            // be checked.
            val res = GsonUtil.COMMON_GSON.gson.fromJson(it, BaseHttpResponse::class.java)
            // Only code of 200 opens the web view, and data is then cast to String.
            if (res.code == 200) {
                ActivityIntel.gotoWebView(
                    requireContext(),
                    (res.data as String),
                    "新闻",
                    newsId
                )
            }
        }


    }

    /**
     * Ends the load-more animation first; then either requests the next page, or, once isLast is
     * set, marks the layout as having no more data and shows bottom_layout.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        refreshLayout.finishLoadMore()
        if (!isLast) {
            page++;
            presenter.getNewsNew(page, channelId)
        } else {
            // After this call, further pull-up gestures show the no-more-data footer until a
            // refresh sets isLast back to false.
            refreshLayout.finishLoadMoreWithNoMoreData()
            fragmentView.findViewById<TextView>(R.id.bottom_layout).setVisibility(View.VISIBLE);
        }
    }


}
