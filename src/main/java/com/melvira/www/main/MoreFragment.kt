/*
 * Shows the app catalogue as two linked lists: group titles on the left and, on the right, the
 * apps of the selected group under a title row. getAppList fetches the groups, rebuilds groupLists
 * and titleNameList in matching order, picks the group holding appName, fills the right-hand
 * HomeTabRecyclerView1 and then passes the titles to setLeftRecyclerView. Tapping a title swaps
 * the right list by the same index, and tapping an app opens it in a web view, most apps behind a
 * login check. The list is fetched when the view is created and again whenever a NetworkEvent
 * reports WIFI or NET, for which the fragment registers with EventBus in onCreateView and
 * unregisters in onDestroy.
 */
package com.melvira.www.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseFragment
import com.melvira.www.event.NetworkEvent
import com.melvira.www.function.more.AppInfoGroupData
import com.melvira.www.function.more.AppInfoHotData
import com.melvira.www.function.more.LeftAdapter
import com.melvira.www.function.more.MoreActivity
import com.melvira.www.main.home.model.FunctionsBean
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.public_.Variable
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.StatusBarUtil
import com.melvira.www.util.StringUtil
import com.melvira.www.util.UIHelper
import com.melvira.www.util.view.HomeTabRecyclerView1
import com.zhy.http.okhttp.callback.StringCallback
import java.lang.reflect.Type
import okhttp3.Call
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @项目名称:us
 * @功能描述:应用
 */
class MoreFragment : BaseFragment() {
    private var leftAdapter: LeftAdapter? = null
    /**
     * Holds the last parsed group response, replaced on every successful or failed fetch.
     */
    var appinfolist: AppInfoGroupData? = null

    private var itemPosition = 0
    /**
     * When empty, getAppList opens group 0; otherwise it opens the group whose rows contain an
     * entry with this app_name, falling back to group 0.
     */
    var appName = ""
    /**
     * Entry i is the right-hand list for group i: a title row at index 0 followed by that group's
     * apps, in the same order as titleNameList.
     */
    var groupLists: MutableList<ArrayList<FunctionsBean>> = ArrayList()
    var titleNameList = ArrayList<FunctionsBean>()
    private var isResume = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_more, container, false)
        setFragmentView(fragmentView)
        val tvBack = fragmentView.findViewById<TextView>(R.id.ivBack)
        tvBack.visibility = View.GONE
        fragmentView.findViewById<TextView>(R.id.titleName).text="应用"
        // onCreateView can run again for the same instance when the view is rebuilt, and EventBus
        // throws if an already registered subscriber registers again.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        initData()
        return fragmentView
    }

    /**
     * Delivered on the main thread; any network type other than WIFI or NET is ignored, so losing
     * the connection does not clear the lists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun networkChange(event : NetworkEvent) {
        if (event.networkType == "WIFI" || event.networkType == "NET") {
            getAppList()
        }
    }

    override fun onResume() {
        super.onResume()
        StatusBarUtil.setStatusBarDarkTheme(requireActivity(), true)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun getRecordAppInfo() {
        val homeAppString = CacheUtils.getString("recordAppInfo")
        // The TypeToken keeps the generic type so Gson builds a LinkedHashSet<String>, which keeps
        // the cached order.
        val type: Type = object : TypeToken<LinkedHashSet<String>>(){}.type
        // An empty cached string leaves NewMainActivity's set unchanged. The activity must be a
        // NewMainActivity.
        if (homeAppString.isNotEmpty()) {
            (activity as NewMainActivity).mutableSet = Gson().fromJson(homeAppString, type)
        }
    }

    fun initData() {
        getAppList()
        getFragmentView().findViewById<LinearLayout>(R.id.llHomeSearch).setOnClickListener {
            ActivityIntel.gotoSearchActivity(requireContext(), "app")
        }
    }

    /**
     * selectorNum must be a valid index into lists; that entry is the only one marked selected
     * when the adapter is built.
     */
    internal fun setLeftRecyclerView(lists: ArrayList<FunctionsBean>, selectorNum: Int) { //点击状态改变与适配器绑定
        lists[selectorNum].selector = true
        // Keeps the caller's list object itself, so when getAppList passes its own titleNameList,
        // the next fetch clearing it also clears the old adapter's data until a new adapter is
        // set.
        titleNameList = lists
        leftAdapter = LeftAdapter(titleNameList)
        // This handler indexes groupLists by the tab position, so tab i must line up with the list
        // built for group i.
        leftAdapter?.setOnItemChildClickListener { _, _, position ->

            //只选中被点击的分组
            for (i in titleNameList) {
                i.selector = false
            }
            titleNameList[position].selector = true
            // After the highlight moves, the right list is replaced with groupLists[position], so
            // a tab tapped at position 2 shows the third group's title row and apps.
            leftAdapter?.notifyDataSetChanged()

            //右侧列表显示对应分组
            getFragmentView().findViewById<HomeTabRecyclerView1>(R.id.tabRecycler).setNewDataRefresh(groupLists[position])
        }
        requireView().findViewById<RecyclerView>(R.id.rvLeft).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvLeft).adapter = leftAdapter
    }

    private fun getHotAppList() {
        RemoteApiClient.getListappinfoHot(object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                UIHelper.showToastAsCenter(AppBaseContext.mContext, "服务器失败")
            }

            override fun onResponse(response: String?, id: Int) {
                val apphotData = GsonUtil.COMMON_GSON.gson.fromJson(
                    response,
                    AppInfoHotData::class.java
                )
                // Only failure is acted on: the server's message is shown, and a successful result
                // is not kept.
                if (!apphotData!!.success) {
                    UIHelper.showToastAsCenter(AppBaseContext.mContext, apphotData.message)
                }
            }
        })
    }

    /**
     * 获取应用列表
     */
    private fun getAppList() {
        RemoteApiClient.getListappinfogroup(object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                UIHelper.showToastAsCenter(AppBaseContext.mContext, "服务器失败")
            }

            override fun onResponse(response: String?, id: Int) {
                appinfolist = GsonUtil.COMMON_GSON.gson.fromJson(
                    response,
                    AppInfoGroupData::class.java
                )
                if (appinfolist!!.success) {
                    // Both lists are cleared before rebuilding, so a refetch after a network
                    // change replaces the groups instead of appending duplicates.
                    groupLists.clear()
                    titleNameList.clear()
                    var isHas = false
                    var selectorNum = 0
                    // titles collects every header and app row only to supply a running count for
                    // the title beans' third argument.
                    val titles = mutableListOf<FunctionsBean>()
                    appinfolist!!.data.forEach { data ->
                        val list = ArrayList<FunctionsBean>()
                        val carouselUrl = if (data.carousel_url.isNotEmpty()) data.carousel_url else ""
                        // The third argument is the count so far; with groups of 2 and 3 apps,
                        // this bean gets 0 then 3, and the titleNameList bean built next gets 1
                        // then 4.
                        val functionsBean = FunctionsBean(carouselUrl, "", titles.size, data.groupname, "",0, "","", 0,"",0.0, 1)
                        titles.add(functionsBean)

                        titleNameList.add(FunctionsBean("${if (data.carousel_url.isEmpty()) "" else data.carousel_url}", "", titles.size, data.groupname, "",0, "","", 0,"",0.0, 1))

                        for (index in 0 until data.appinfolist.size) {
                            titles.add(data.appinfolist[index])
                            list.add(data.appinfolist[index])
                        }
                        // selectorNum equals the current group's index here, since it starts at 0
                        // after the clear and rises once per group, so the header copies this
                        // group's own title and carousel_url.
                        val headerCarouselUrl = "${ if (titleNameList[selectorNum].carousel_url.isEmpty()) "" else titleNameList[selectorNum].carousel_url}"
                        val headerName = "${titleNameList[selectorNum].app_name}"
                        // Inserting at index 0 makes each right-hand list start with its group
                        // title, so a group of 2 apps yields a list of 3 rows.
                        list.add(0, FunctionsBean( headerCarouselUrl, "", 0, headerName, "",0, "","",0,"", 0.0, 1))
                        groupLists.add(list)
                        selectorNum++
                    }

                    // An empty appName always shows the first group; selectorNum is reset because
                    // the loop left it at the group count.
                    if (appName.isEmpty()) {
                        getFragmentView().findViewById<HomeTabRecyclerView1>(R.id.tabRecycler).setRecyclerView(
                            groupLists[0], 3, null, R.layout.item_options_title_2_layout, R.layout.item_search_fun_block
                        )
                        selectorNum = 0
                    } else {
                        selectorNum = 0
                        // The break only leaves the inner loop, so scanning goes on and the last
                        // group holding a matching row wins; the header row carries the group
                        // name, so an appName equal to a group name selects that group too.
                        for (i in 0 until groupLists.size) {
                            val item = groupLists[i]
                            for (index in 0 until item.size) {
                                if (item[index].app_name.equals(appName)) {
                                    getFragmentView().findViewById<HomeTabRecyclerView1>(R.id.tabRecycler).setRecyclerView(groupLists[i], 3, null, R.layout.item_options_title_2_layout, R.layout.item_search_fun_block)
                                    selectorNum = i
                                    isHas = true
                                    break
                                }
                            }
                        }

                        // No match in any group falls back to group 0, as with an empty appName.
                        if (!isHas) {
                            getFragmentView().findViewById<HomeTabRecyclerView1>(R.id.tabRecycler).setRecyclerView(groupLists[0], 3, null, R.layout.item_options_title_2_layout, R.layout.item_search_fun_block)
                            selectorNum = 0
                        }
                    }
                    // Must run after groupLists is filled, since the tab handler indexes it by
                    // position.
                    setLeftRecyclerView(titleNameList, selectorNum)
                    // The three named apps open without the login check and even with an empty
                    // url; the url is passed through StringUtil.replaceString with a parameter
                    // string built from the app's id before opening.
                    getFragmentView().findViewById<HomeTabRecyclerView1>(R.id.tabRecycler).setOnItemClickListener { url, bean ->
                        //这些应用无需登录即可打开
                        if (bean.app_name == "南昌天气" || bean.app_name == "找车位" || bean.app_name == "体育场馆") {
                            val url=StringUtil.replaceString(url,Variable.getParameter("appid=${bean.id}&"))
                            ActivityIntel.gotoWebView(requireContext(), url, bean.app_name, "share",bean.id)
                            return@setOnItemClickListener
                        }
                        // Any other app with an empty url does nothing.
                        if (url == "") return@setOnItemClickListener //判断url是否为空
                        // Stops here whenever gotoLogin returns false; only a true result goes on
                        // to open the web view.
                        if (!ActivityIntel.gotoLogin(requireContext())) return@setOnItemClickListener
                        val url=StringUtil.replaceString(url,Variable.getParameter("appid=${bean.id}&"))
                        ActivityIntel.gotoWebView(requireContext(), url, bean.app_name, "share",bean.id)
                    }
                } else {
                    // The server reported failure, so the previous lists and views are left as
                    // they were.
                    UIHelper.showToastAsCenter(AppBaseContext.mContext, appinfolist!!.message)
                }
            }
        })
    }

    companion object {
        /**
         * Opens MoreActivity with the app name under the extra "name".
         */
        fun start(context: Context, appName: String) {
            val intent = Intent(context, MoreActivity::class.java)
            intent.putExtra("name", appName)
            context.startActivity(intent)
        }
    }

}
