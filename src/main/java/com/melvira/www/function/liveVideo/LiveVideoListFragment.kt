/*
 * Shows a vertical, pull-up-to-load list of live video items. Rows are fetched page by page
 * through the presenter and appended to modelList, the same list the adapter draws. initView
 * requests page 1, and the presenter answers through setListVideo. Each pull-up in onLoadMore
 * moves page forward, until a page shorter than limit sets isLast. A network event asks again for
 * the current page. Tapping a row opens its link in a web view only when its progress is
 * "OnGoing", and shows a toast for "Finished" or "NotStart".
 */
package com.melvira.www.function.liveVideo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.melvira.www.R
import com.melvira.www.base.BaseFragment
import com.melvira.www.event.NetworkEvent
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.UIHelper

import kotlinx.android.synthetic.main.fragment_live_list.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 视频直播
 */
class LiveVideoListFragment : BaseFragment(), LiveVideoContract.View, OnLoadMoreListener {
    private var presenter: LiveVideoContract.Presenter = LiveVideoPresenter()
    /**
     * 1-based page index sent as pageindex; only onLoadMore moves it forward, so it names the last
     * page asked for.
     */
    private var page = 1
    private var limit = 10
    /**
     * Turns true once an answer holds fewer than limit rows and is never set back to false, so
     * load-more stops for this fragment instance.
     */
    private var isLast: Boolean = false
    /**
     * Passed to the adapter by reference in initView, so rows added or removed here are what the
     * adapter shows after a notify.
     */
    private var modelList = ArrayList<Item>()
    private var adapter: LiveVideoAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_live_list, container, false)
        setFragmentView(view)
        // Paired with the unregister in onDestroy, so network events reach this fragment until it
        // is destroyed. A view made again for the same fragment finds it registered already.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        initView()
        return fragmentView
    }

    private fun initView() {
        // The view and context must be set before the first request, because the presenter's
        // callback reports back through them.
        presenter.setView(this, requireContext())
        presenter.getListVideo(page, limit)
        adapter = LiveVideoAdapter(requireContext(), modelList)

        // 纵向列表布局
        fragmentView.rvContent.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        // item点击
        adapter?.setOnItemClickListener { _, _, position ->
            // 前往直播, 即WebView
            if (modelList[position].progress == "OnGoing") ActivityIntel.gotoWebView(requireContext(), modelList[position].link, "直播")
            else if (modelList[position].progress == "Finished") UIHelper.showToastAsCenter(requireContext(), "视频会议已结束")
            else if (modelList[position].progress == "NotStart") UIHelper.showToastAsCenter(requireContext(), "视频会议未开始")
        }

        fragmentView.rvContent.itemAnimator = DefaultItemAnimator()
        fragmentView.rvContent.adapter = adapter
        // Only pull-up loading is used; pull-down refresh is turned off on the next line.
        fragmentView.refreshLayout.setOnLoadMoreListener(this)
        fragmentView.refreshLayout.setEnableRefresh(false)
        fragmentView.refreshLayout.setRefreshFooter(ClassicsFooter(requireContext()))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun networkChange(event: NetworkEvent) {
        // Only "WIFI" or "NET" trigger a request, for the current page and limit; other types are
        // ignored. The current page's rows, if it had come, are dropped first, as its answer adds
        // them again.
        if (event.networkType == "WIFI" || event.networkType == "NET" ) {
            // With page 2 and limit 10, 17 rows clear subList(10, 17) and leave 10; with only 8
            // rows, minOf gives subList(8, 8) and nothing is removed.
            modelList.subList(minOf((page - 1) * limit, modelList.size), modelList.size).clear()
            adapter?.notifyDataSetChanged()
            presenter.getListVideo(page, limit)
        }
    }

    override fun setListVideo(bean: LiveVideoBean) {
        // A page shorter than limit is the last: with limit 10, an answer of 7 rows sets isLast,
        // hides the empty label and appends the 7; an answer of 0 returns before adding anything,
        // showing the label only if no rows came before.
        if (limit > bean.data.items.size) {
            // 最后一页
            isLast = true
            if (bean.data.items.isEmpty()) {
                if (modelList.isEmpty()) requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                return
            } else requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
        }

        modelList.addAll(bean.data.items)
        adapter?.setNewData(modelList)
        adapter?.notifyDataSetChanged()
    }

    override fun error() {
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The loading footer is closed at once, before the next page is requested, not when its
        // answer arrives.
        refreshLayout.finishLoadMore()
        if (!isLast) {
            page++
            presenter.getListVideo(page, limit)
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

}
