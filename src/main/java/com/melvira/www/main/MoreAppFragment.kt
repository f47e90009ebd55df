/*
 * Lists app groups fetched from the server in a RecyclerView and opens a detail screen for a
 * tapped group. initData registers with EventBus, sets up swipe-to-refresh and starts the first
 * load. A swipe, a RefreshLayout callback or a WIFI or NET network event reloads the list. Each
 * successful reply replaces appinfolist and rebuilds the adapter from it, so row positions line up
 * with group indexes. Failed requests and unsuccessful replies show a centered toast, and the
 * shown rows are left as they are.
 */
package com.melvira.www.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseFragment
import com.melvira.www.event.NetworkEvent
import com.melvira.www.function.more.AppInfoGroupData
import com.melvira.www.main.adapter.MoreAppAdapter
import com.melvira.www.main.home.model.FunctionsBean
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper
import com.zhy.http.okhttp.callback.StringCallback
import kotlinx.android.synthetic.main.fragment_more_app.view.*
import okhttp3.Call
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MoreAppFragment : BaseFragment(), OnRefreshListener {
    private var isResume: Boolean = false
    private var moreAppAdapter: MoreAppAdapter? = null
    /**
     * This holds the last parsed server reply, and row clicks read groups from it by position.
     */
    private var appinfolist: AppInfoGroupData? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(R.layout.fragment_more_app, container, false)
        initData()
        return fragmentView
    }


    fun initData() {
        // Paired with unregister in onDestroy, so network events stop reaching this fragment once
        // it is gone. A recreated view finds the fragment registered.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        fragmentView.mySwipe.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark))
        fragmentView.mySwipe.setTouchSlop(200)
        fragmentView.mySwipe.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                try {
                    // The spinner is hidden at once instead of when the reply arrives, and the
                    // request then runs on its own.
                    fragmentView.mySwipe.isRefreshing = false
                    getHotAppList()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        })
        getHotAppList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun networkChange(event: NetworkEvent) {
        // Only the two connected network types trigger a reload, and any other value is ignored.
        if (event.networkType.equals("WIFI") || event.networkType.equals("NET")) {
            getHotAppList()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        getHotAppList()
    }

    override fun onResume() {
        super.onResume()
        isResume = true
    }

    /**
     * Every reload trigger goes through here, and it simply delegates to getAppList.
     */
    private fun getHotAppList() {
        getAppList()
    }

    private fun getAppList() {
        // The reply arrives as a raw string and is parsed below with the shared Gson instance.
        RemoteApiClient.getListappinfogroup(object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, i: Int) {
                UIHelper.showToastAsCenter(AppBaseContext.mContext, "服务器失败")
            }

            override fun onResponse(response: String?, i: Int) {
                appinfolist = GsonUtil.COMMON_GSON.getGson().fromJson(response, AppInfoGroupData::class.java)
                // Only a successful reply rebuilds the list. Otherwise the server's message is
                // shown and the current rows stay.
                if (appinfolist!!.success) {
                    setItem()
                } else
                    UIHelper.showToastAsCenter(AppBaseContext.mContext, appinfolist!!.message)
            }
        })
    }

    private fun setItem() {
        var items = mutableListOf<FunctionsBean>()
        // Each group becomes one row in the same order as data. A null image URL becomes an empty
        // string, and groupname and des fill fixed positional slots of FunctionsBean while the
        // other fields take constants.
        appinfolist!!.data.forEach { items.add(FunctionsBean("", it.group_img_url?.let { if (it.isNotEmpty())it else "" } ?:"", 1, it.groupname, "", 0, it.des, "", 0, "", 0.0,1)) }
        // A new adapter is built on each load and replaces the previous one on the RecyclerView.
        moreAppAdapter = MoreAppAdapter(items, R.layout.item_more_app)
        if (moreAppAdapter != null) {
            moreAppAdapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, position: Int) {
                    val params = Bundle()
                    // The position maps straight to data[position] because the rows were built in the same
                    // order.
                    params.putSerializable("datas", appinfolist!!.data[position])
                    ActivityIntel.gotoRecycler(requireContext(), params)
                }
            })
        }
        // The layout manager, adapter and search click handler are all reassigned on every
        // successful load. The search box opens the search screen with "app" as its argument.
        fragmentView.tabRecycler.layoutManager = LinearLayoutManager(requireContext())
        fragmentView.tabRecycler.adapter = moreAppAdapter
        fragmentView.llHomeSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ActivityIntel.gotoSearchActivity(requireContext(), "app")
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
