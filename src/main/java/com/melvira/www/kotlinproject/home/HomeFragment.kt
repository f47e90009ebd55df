/*
 * Drives the home screen: HomeFragment hands itself to a HomePresenter as its HomeContract.View,
 * starts the presenter's loads plus a direct app-group request, and fills each section when the
 * matching set… callback comes back. Pull-to-refresh, EventBus network and region events, and a
 * one-shot location fix each re-run part of those loads. An app-bar offset listener switches the
 * title bar between a white-on-transparent look and a dark-on-white look. Click handlers lead to
 * web views, login, ID-card approval and other screens, and most of them check login state first.
 * A local broadcast receiver clears cached credentials, cookies and web storage on logout, and
 * onDestroy expects both it and the EventBus subscription to have been registered.
 */
package com.melvira.www.kotlinproject.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.listener.CBPageChangeListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebStorage
import com.todosoft.citybrain.util.UiUtil
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseFragment
import com.melvira.www.event.NetworkEvent
import com.melvira.www.function.index.VegetableIndexActivity
import com.melvira.www.function.login.LoginManager
import com.melvira.www.function.message.bean.MessageListBean
import com.melvira.www.function.more.AppInfoGroupData
import com.melvira.www.function.more.Data
import com.melvira.www.function.regionsource.RegionEvent
import com.melvira.www.function.regionsource.RegionSourceActivity
import com.melvira.www.function.registerlogin.RegisterLoginActivity
import com.melvira.www.main.NewMainActivity
import com.melvira.www.main.feedback.OptionsPickerInfo
import com.melvira.www.main.home.model.BannerModel
import com.melvira.www.main.home.model.BlockData
import com.melvira.www.main.home.model.FunctionsBean
import com.melvira.www.main.home.model.HomeContract
import com.melvira.www.main.home.model.HomePresenter
import com.melvira.www.main.home.model.Image
import com.melvira.www.main.home.model.ImagesBean
import com.melvira.www.main.home.model.Img
import com.melvira.www.main.home.model.Kinds
import com.melvira.www.main.home.model.Line
import com.melvira.www.main.home.model.ListAppInfoBean
import com.melvira.www.main.home.model.NewsBean
import com.melvira.www.main.home.model.NewsNewBean
import com.melvira.www.main.home.model.NewsTypeBean
import com.melvira.www.main.home.model.TempTokenBean
import com.melvira.www.main.home.model.VegetablesListBean
import com.melvira.www.main.home.model.VegetablesPrice
import com.melvira.www.main.home.model.WeatherBean
import com.melvira.www.main.home.model.WeatherBeanNew
import com.melvira.www.main.home.view.HomeClassTabAdapter
import com.melvira.www.main.home.view.MetroAdapter
import com.melvira.www.network.BroadcastAction
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.public_.PublicRequest
import com.melvira.www.public_.Variable
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.HomeBannerUtil
import com.melvira.www.util.MyStaggeredGridLayoutManager
import com.melvira.www.util.StatusBarUtil
import com.melvira.www.util.StringUtil
import com.melvira.www.util.UIHelper
import com.melvira.www.util.WechatMiniUtil
import com.melvira.www.util.notch.NotchUtils
import com.melvira.www.util.view.HomeTabRecyclerView
import com.melvira.www.util.view.MyAlertDialog
import com.melvira.www.util.view.MyCusHeader
import com.melvira.www.util.view.SceneView
import com.melvira.www.util.view.ScrollViewSwitcher
import com.zhy.http.okhttp.callback.StringCallback

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.lang.reflect.Type
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import kotlin.math.abs

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every section is reached through getFragmentView().findViewById at the moment it is used, so
 * presenter callbacks and listeners only work while the view inflated in onCreateView is still the
 * fragment's view.
 */
class HomeFragment : BaseFragment(), HomeContract.View {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The view has to be stored before init runs, because init and every listener it wires
        // look up children through getFragmentView.
        setFragmentView(inflater.inflate(R.layout.fragment_home, container, false))
        init()
        // addReceiver runs on each onCreateView and overwrites the receiver field, which is the
        // one onDestroy unregisters.
        addReceiver()
        return getFragmentView()
    }

    private var mMyAdapter: MyAdapter? = null
    private var metroAdapter1: MetroAdapter? = null
    private var metroAdapter2: MetroAdapter? = null
    private var metroAdapter3: MetroAdapter? = null
    private var receiver: BroadcastReceiver? = null
    /**
     * Created together with the fragment; init binds it to this view and gives it a context before
     * it issues any load.
     */
    var presenter = HomePresenter()

    private val newTitles = ArrayList<String>()
    private val metroList1 = ArrayList<Line>()
    private val metroList2 = ArrayList<Line>()
    private val metroList3 = ArrayList<Line>()
    /**
     * Holds catalog tag lists in step with scrollLists: entry k here tags text list k there,
     * because setVegetablesPrice appends to both lists in the same order.
     */
    var mTags: MutableList<ArrayList<String>> = ArrayList()
    /**
     * Backs MyAdapter, which uses both its size and its positions.
     */
    private val fragmentList: MutableList<Fragment> = ArrayList()
    /**
     * Backs HotItemsPagerAdapter.getItem by position.
     */
    private val hotItemPages: MutableList<Fragment> = ArrayList()
    var scrollLists: MutableList<ArrayList<String>> = ArrayList()
    private val weathers: ArrayList<WeatherBean> = ArrayList()
    /**
     * Paging for the message list; a pull-to-refresh puts these back to 1 and 10 before it
     * reloads.
     */
    var page = 1
    var limit = 10
    /**
     * Each flag keeps the isReturn value last passed to setMetro for its line, and a tap on that
     * line's pointer asks for the opposite direction.
     */
    private var line1 = false
    private var line2 = false
    private var line3 = false
    /**
     * App groups from getAppList keyed by groupname; if a groupname repeats, the later group
     * replaces the earlier one.
     */
    private var appListHashMap = HashMap<String, Data>()

    private var appinfolist: AppInfoGroupData? = null
    /**
     * Public entry point used by init and networkChange to reload the app groups.
     */
    fun getHotAppList() {
        getAppList()
    }

    private fun getAppList() {
        RemoteApiClient.getListappinfogroup(object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                UIHelper.showToastAsCenter(AppBaseContext.mContext,"服务器失败")
            }

            override fun onResponse(response: String?, id: Int) {
                // The response is parsed into appinfolist before success is checked, so a failed
                // response still replaces the previous value.
                appinfolist = GsonUtil.COMMON_GSON.gson.fromJson(response, AppInfoGroupData::class.java)
                if (appinfolist!!.success) {
                    // The map is filled before setItem, and the handlers in setItem read it at tap
                    // time, so a later reload changes what they open.
                    appinfolist!!.data.forEach {
                        appListHashMap.put(it.groupname, it)
                    }
                    setItem()
                } else {
                    // When success is false, the server's own message is shown as the toast.
                    UIHelper.showToastAsCenter(AppBaseContext.mContext,appinfolist!!.message)
                }
            }
        })

    }

    /**
     * Wires the six hot-item views against appListHashMap; if a tapped group or app name is not
     * present, the tap does nothing.
     */
    private fun setItem() {
        // Image taps open a whole group. For example, iv_left passes the 住房保障 group to
        // openAppItem, which shows it through ActivityIntel.gotoRecycler.
        getFragmentView().findViewById<View>(R.id.hotitems).findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            if (appListHashMap["住房保障"] != null) {
                val data: Data = appListHashMap["住房保障"]!!
                openAppItem(data)
            }
        }

        getFragmentView().findViewById<View>(R.id.hotitems).findViewById<ImageView>(R.id.iv_right1).setOnClickListener {
            if (appListHashMap["12345热线"] != null) {
                val data: Data = appListHashMap["12345热线"]!!
                openAppItem(data)
            }
        }
        getFragmentView().findViewById<View>(R.id.hotitems).findViewById<ImageView>(R.id.iv_right).setOnClickListener {
            if (appListHashMap["人力资源"] != null) {
                val data: Data = appListHashMap["人力资源"]!!
                openAppItem(data)
            }
        }
        // Text taps search one group's appinfolist for an exact app_name and open every match.
        // This listener replaces the empty one that init puts on tv_right.
        getFragmentView().findViewById<View>(R.id.hotitems).findViewById<TextView>(R.id.tv_right).setOnClickListener {
            if (null != appListHashMap["住房保障"]) {
                val data: Data = appListHashMap["住房保障"]!!
                data.appinfolist.forEach {
                    if (it.app_name == "不动产证书查询") {
                        openAppWebViewUrl(it)
                    }
                }
            }
        }

        getFragmentView().findViewById<View>(R.id.hotitems).findViewById<TextView>(R.id.tv_right1).setOnClickListener {
            if (null != appListHashMap["地铁出行"]) {
                val data: Data = appListHashMap["地铁出行"]!!
                data.appinfolist.forEach {
                    if (it.app_name == "旅游一卡通") {
                        openAppWebViewUrl(it)
                    }
                }
            }
        }

        getFragmentView().findViewById<View>(R.id.hotitems).findViewById<TextView>(R.id.tv_right2).setOnClickListener {
            if (null != appListHashMap["住房保障"]) {
                val data: Data = appListHashMap["住房保障"]!!
                data.appinfolist.forEach {
                    if (it.app_name == "基本信息查询") {
                        openAppWebViewUrl(it)
                    }
                }
            }

        }
    }

    private fun openAppItem(data: Data) {
        val bundle = Bundle()
        // The group travels to the next screen as a Serializable under the key "datas".
        bundle.putSerializable("datas",data)
        ActivityIntel.gotoRecycler(requireContext(),bundle)
    }

    /**
     * Opens one app in a web view, but only for a logged-in user who has an ID card cached;
     * otherwise it sends the user to registration or to ID-card approval.
     */
    private fun openAppWebViewUrl(it: FunctionsBean) {
        if (LoginManager.isLogin()) {
            val idCard: String? = CacheUtils.getString("idCard")
            // A missing value and a blank value both count as no ID card, so a cached "" also
            // leads to the approval screen.
            if (idCard == null || idCard.isBlank()) {
                ActivityIntel.gotoApproveIdCardActivity(requireActivity())
            } else {
                // The app URL is passed through StringUtil.replaceString with the parameter built
                // from "appid=<id>&", and the app name becomes the page title.
                ActivityIntel.gotoWebView(
                    requireActivity(), StringUtil.replaceString(
                        it.app_url,
                        Variable.getParameter("appid=" + it.id + "&")
                    ),
                    it.app_name, "share",
                    it.id
                )
            }
        } else {
            RegisterLoginActivity.start(requireActivity())
        }
    }

    /**
     * Sets up the whole screen. The presenter must be bound before its loads start, and setMetro,
     * setTitleBarFade and getLocation attach listeners to views that were already inflated.
     */
    private fun init() {
        presenter.setView(this)
        presenter.mContext = requireContext()
        presenter.getBannerImages()
        presenter.getResourceListPage()
        presenter.getUserInfo()
        presenter.getFunctions()
        presenter.getVegetablePrice()

        // The app groups are fetched through RemoteApiClient directly instead of the presenter,
        // and their result goes to setItem.
        getHotAppList()
        presenter.getMessageList(page, limit)
        setMetro()
        setTitleBarFade()
        getLocation()
        getFragmentView().findViewById<SmartRefreshLayout>(R.id.mySwipe).setRefreshHeader(
                MyCusHeader(requireContext())
        )
        getFragmentView().findViewById<SmartRefreshLayout>(R.id.mySwipe)
                .setOnRefreshListener {
                    // A refresh reloads the message list from its first page and makes rlMeassage
                    // visible again.
                    page = 1
                    limit = 10
                    getFragmentView().findViewById<LinearLayout>(R.id.rlMeassage).isVisible =
                            true
                    presenter.getFunctions()
                    presenter.getBannerImages()

                    // If the callback has no layout, neither the message list is reloaded nor the
                    // refresh finished.
                    if (it != null) {
                        presenter.getMessageList(page, limit)
                        if (it.isRefreshing) {
                            // finishRefresh(2000) closes the header after two seconds, whether or
                            // not the reloads have finished by then.
                            it.finishRefresh(2000)
                        }
                    }
                }
        // Until getAppList succeeds and setItem replaces this listener, a tap on tv_right does
        // nothing.
        getFragmentView().findViewById<View>(R.id.hotitems).findViewById<TextView>(R.id.tv_right)
                .setOnClickListener { }
        getFragmentView().findViewById<LinearLayout>(R.id.llSearch).setOnClickListener {
            ActivityIntel.gotoSearchActivity(requireContext(), "all")
        }

        getFragmentView().findViewById<ImageView>(R.id.ivMsg).setOnClickListener {
            // A guest is sent to registration or login; a logged-in user goes to the QR scanner.
            if (!LoginManager.isLogin()) {
                val context: Context? = context
                if (context != null) {
                    RegisterLoginActivity.start(context)
                }
            } else {
                if (context != null) {
                    ActivityIntel.gotoScanQRCodeActivity(requireContext(), false)
                }
            }
        }
        //注册EventBus (once: a tab host recreates the view of a fragment that stays registered)
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // The cast requires the toolbar's parent to supply FrameLayout.LayoutParams; any other
        // parent type throws ClassCastException.
        val lp =
                getFragmentView().findViewById<Toolbar>(R.id.tlBar).layoutParams as FrameLayout.LayoutParams
        NotchUtils.setNotchHeight(
                activity, lp,
                getFragmentView().findViewById(R.id.tlBar), 95
        )

        // Opens a fixed live-video page titled 场景直播, the same one the scene view's top-right tile
        // opens.
        getFragmentView().findViewById<ImageView>(R.id.iv_video).setOnClickListener {
            val url =
                    "https://hezhibo.migucloud.com/watch/vW-K7rWkozE"
            ActivityIntel.gotoWebVideoView(
                    requireActivity(),
                    url,
                    "场景直播", "", -1
            )
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Restores a LinkedHashSet<String> from the cached JSON under "recordAppInfo" into the host
     * activity's mutableSet.
     */
    private fun getRecordAppInfo() {
        val recordInfo = CacheUtils.getString("recordAppInfo")
        val type: Type = object : TypeToken<LinkedHashSet<String>>() {}.type
        // An empty cache leaves mutableSet unchanged; a non-empty one needs the host to be a
        // NewMainActivity, or the cast throws.
        if (recordInfo.isNotEmpty()) {
            (activity as NewMainActivity).mutableSet =
                    Gson().fromJson(recordInfo, type)
        }
    }

    /**
     * Fills the function grid and the scene tiles. isSuccess is false only for the placeholder
     * list that setErrorBannerAndSceneList builds.
     */
    override fun setFunctionsList(
            bean: ArrayList<FunctionsBean>,
            isSuccess: Boolean
    ) {
        // Each picker entry records the function's name, its position in bean and its id, and the
        // comment and feedback screens receive the whole list.
        val pickerItems: MutableList<OptionsPickerInfo> = ArrayList()
        bean.forEachIndexed { index, functionsBean ->
            pickerItems.add(
                    OptionsPickerInfo(
                            functionsBean.app_name,
                            index, functionsBean.id
                    )
            )
        }
        // The listener captures this call's pickerItems, so the comment and feedback tiles always
        // get the list from the latest call.
        getFragmentView().findViewById<SceneView>(R.id.sceneV)
                .setOnClickCallBack { v ->
                        when (v.id) {
                            R.id.ivLeft -> {
                                ActivityIntel.gotoInquiryActivity(requireContext())
                            }
                            R.id.ivRightTop -> {
                                val url = "https://hezhibo.migucloud.com/watch/vW-K7rWkozE"
                                ActivityIntel.gotoWebVideoView(
                                        requireActivity(),
                                        url,
                                        "场景直播", "", -1
                                )
                            }
                            R.id.ivLeftBottom -> {
                                ActivityIntel.gotoCommentActivity(
                                    requireContext(),
                                    pickerItems
                                )
                            }
                            R.id.ivRightBottom -> {
                                ActivityIntel.gotoFeedBackActivity(
                                    requireContext(),
                                    pickerItems
                                )
                            }
                        }
                }

        if (isSuccess) {
            // With 100 or more functions, an empty FunctionsBean goes in at index PAGESIZE*2-1. If
            // PAGESIZE were 5, that is index 9, so the blank becomes the tenth item and the rest
            // move back by one.
            if (bean.size >= 100) {
                bean.add(Variable.PAGESIZE * 2 - 1, FunctionsBean())
            }
        } else {
            // Variable.PAGESIZE is shared state, and this method never sets it back, so after a
            // failure later grids also use 4 per page.
            Variable.PAGESIZE = 4
        }
        getFragmentView().findViewById<HomeTabRecyclerView>(R.id.tabRecycler).setRecyclerView(
            bean,
            Variable.PAGESIZE, null
        )
        getFragmentView().findViewById<HomeTabRecyclerView>(R.id.tabRecycler)
            .setOnItemClickListener { url, item ->
                if (!ActivityIntel.gotoLogin(requireContext()))                         return@setOnItemClickListener
                PublicRequest.onCheckToken()
                // url must not be null here. An empty url on the items named 学位信息一键查 or 敬请期待 shows
                // a 敬请期待 dialog that only a tap on 确定 closes.
                if (url!!.isEmpty() && item.app_name == "学位信息一键查") {
                    val dialog = MyAlertDialog(requireContext(), R.layout.dialog_answer_activity)
                    dialog.setTitle("敬请期待")
                        .setContent("").setPositiveButton("确定")
                        .setNegativeButton("")
                        .onPositive { dialog, _ ->
                            dialog?.dismiss()
                        }.show()
                    dialog.setCanceledOnTouchOutside(false)
                    return@setOnItemClickListener
                }
                if (url.isEmpty() && item.app_name == "敬请期待") {
                    val dialog = MyAlertDialog(requireContext(), R.layout.dialog_answer_activity)
                    dialog.setTitle("敬请期待")
                        .setContent("").setPositiveButton("确定")
                        .setNegativeButton("")
                        .onPositive { dialog, _ ->
                            dialog?.dismiss()
                        }.show()
                    dialog.setCanceledOnTouchOutside(false)
                    return@setOnItemClickListener
                }
                // Every other item opens in a web view, with the same appid parameter substitution
                // that openAppWebViewUrl uses.
                ActivityIntel.gotoWebView(
                    requireContext(), StringUtil.replaceString(
                        url,
                        Variable.getParameter("appid=" + item.id + "&")
                    ),
                    item.app_name, "share",
                    item.id
                )
            }
    }



    override fun setNewsViewpager(bean: ArrayList<NewsTypeBean>) {
        if (bean.isEmpty()) {
            return
        }
    }

    override fun setWeather(weathers: WeatherBeanNew) {
        // Joins the condition text and the temperature with two spaces: text 晴 and temp 20 give "晴
        // 20℃".
        getFragmentView().findViewById<TextView>(R.id.tvWeather).text =
                weathers.result.now.text + " " + " " + weathers.result.now.temp + "℃"
    }

    /**
     * Sets the title bar's look from how far the app bar has collapsed, as a fraction y from 0
     * (fully open) to 1 (fully collapsed).
     */
    private fun setTitleBarFade() {
        getFragmentView().findViewById<AppBarLayout>(R.id.appbar)
            .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                getFragmentView().findViewById<SmartRefreshLayout>(R.id.mySwipe)
                    .setEnabled(verticalOffset >= 0)
                // With totalScrollRange 300 and verticalOffset -30, x is 30, y is 0.1 and transY
                // is 0.6. At -60, y is 0.2 and transY is 1.2, which is capped to 1.
                val x = abs(verticalOffset * 1.0F)
                val y = x / appBarLayout.totalScrollRange
                var transY = y * 6
                if (transY > 1) {
                    transY = 1F
                }
                getFragmentView().findViewById<View>(R.id.titleBarBg)
                    .setBackgroundColor(UiUtil.changeAlpha(Color.WHITE, transY))
                // Above one tenth of the collapse, the bar switches to dark text and icons on a
                // background that grows more opaque with transY.
                if (y > 0.1f) {
                    getFragmentView().findViewById<LinearLayout>(R.id.llSearch).setBackgroundResource(
                        R.drawable.shape_lucency_gray_50
                    )
                    // Title and weather text use alpha transY*2, so they become opaque at half the
                    // background's fade.
                    getFragmentView().findViewById<TextView>(R.id.tvTitle)
                        .setTextColor(UiUtil.changeAlpha(ContextCompat.getColor(requireContext(), R.color.black), transY * 2))
                    getFragmentView().findViewById<TextView>(R.id.tvWeather)
                        .setTextColor(UiUtil.changeAlpha(ContextCompat.getColor(requireContext(), R.color.black), transY * 2))
                    getFragmentView().findViewById<ImageView>(R.id.down)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                requireContext(), R.mipmap.ic_down_black
                            )
                        )
                    getFragmentView().findViewById<TextView>(R.id.tvSearch)
                            .setTextColor(
                                    UiUtil.changeAlpha(
                                            ContextCompat.getColor(requireContext(), R.color.black_color),
                                            transY
                                    )
                            )
                    if (y > 0.1f) {
                        getFragmentView().findViewById<LinearLayout>(R.id.llSearch)
                            .setBackgroundResource(
                            R.drawable.shape_gray_50
                            )
                        getFragmentView().findViewById<ImageView>(R.id.ivMsg)
                            .setImageDrawable(
                                    ContextCompat.getDrawable(
                                            requireContext(),
                                            R.mipmap.ic_home_img1
                                    )
                            )
                        getFragmentView().findViewById<ImageView>(R.id.tvSearchImg)
                            .setImageDrawable(
                                    ContextCompat.getDrawable(
                                            requireContext(),
                                            R.mipmap.ic_serach1
                                    )
                            )

                    }
                    // A dark status-bar theme goes with the light bar; the else branch switches it
                    // back for the white-on-transparent look.
                    StatusBarUtil.setStatusBarDarkTheme(requireActivity(), true)
                } else {
                    StatusBarUtil.setStatusBarDarkTheme(requireActivity(), false)
                    getFragmentView().findViewById<LinearLayout>(R.id.llSearch)
                            .setBackgroundResource(
                                    R.drawable.shape_lucency_white_50
                            )

                    getFragmentView().findViewById<TextView>(R.id.tvTitle)
                        .setTextColor(Color.WHITE)
                    getFragmentView().findViewById<TextView>(R.id.tvWeather)
                        .setTextColor(Color.WHITE)
                    getFragmentView().findViewById<ImageView>(R.id.down)
                            .setImageDrawable(
                                    ContextCompat.getDrawable(
                                            requireContext(),
                                            R.mipmap.ic_down_white
                                    )
                            )
                    getFragmentView().findViewById<TextView>(R.id.tvSearch)
                            .setTextColor(Color.WHITE)
                    // In this branch y is at most 0.1, so the message and search icons and the
                    // search background always go back to their light versions here.
                    if (y < 0.15) {
                        getFragmentView().findViewById<ImageView>(R.id.ivMsg)
                            .setImageDrawable(
                                    ContextCompat.getDrawable(
                                            requireContext(),
                                            R.mipmap.ic_message
                                    )
                            )
                        getFragmentView().findViewById<ImageView>(R.id.tvSearchImg)
                            .setImageDrawable(
                                    ContextCompat.getDrawable(
                                            requireContext(),
                                            R.mipmap.ic_search
                                    )
                            )
                        getFragmentView().findViewById<LinearLayout>(R.id.llSearch)
                            .setBackgroundResource(
                            R.drawable.shape_lucency_gray_50
                            )
                    }
                }
            })
    }

    /**
     * Sorts in place by rank, ascending. Ranks [3,1,2] become [1,3,2] and then [1,2,3] in the
     * first pass. Only a strictly greater rank is swapped, so equal ranks keep their order, and
     * null or lists of 0 or 1 items are left as they are.
     */
    private fun bubbleSort(arr: ArrayList<BlockData>?) {
        arr?.let {
            if (it.size < 2) {
                return
            }
            for (i in 0 until it.size - 1) {
                for (j in 0 until it.size - 1 - i) {
                    if (it[j].rank > it[j + 1].rank) {
                        val t = it[j]
                        it[j] = it[j + 1]
                        it[j + 1] = t
                    }
                }
            }
        }
    }

    //网络状态改变
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun networkChange(event: NetworkEvent) {
        // Only the network types "WIFI" and "NET" trigger a reload; any other type is ignored.
        if (event.networkType == "WIFI" || event.networkType == "NET") {
            presenter.getFunctions()
            presenter.getBannerImages()
            getHotAppList()
            presenter.getMessageList(page, limit)
            presenter.getVegetablePrice()
            // getLocation also builds a new location client and reattaches the weather click
            // listener each time it runs.
            getLocation()
        }
    }

    //区县动态改变
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun regionChange(event: RegionEvent) {
        // When the same district is chosen again, the title and weather stay as they are and no
        // request is made.
        if (getFragmentView().findViewById<TextView>(R.id.tvTitle).text == event.name) return
        getFragmentView().findViewById<TextView>(R.id.tvTitle).text = event.name
        presenter.getWeather(event.districtid)
    }

    override fun onDestroy() {
        // receiver!! requires addReceiver to have run, which onCreateView ensures.
        EventBus.getDefault().unregister(this)
        LocalBroadcastManager.getInstance(AppBaseContext.instance.application)
            .unregisterReceiver(receiver!!)
        super.onDestroy()
    }

    override fun setDataList(list: ArrayList<NewsBean>) {
    }

    override fun setDataNewList(list: ArrayList<NewsNewBean>) {
        TODO("Not yet implemented")
    }

    /**
     * Used when the banner and scene data fail: it fills the banner with three blank images and
     * the grid with ten placeholder functions.
     */
    override fun setErrorBannerAndSceneList() {
        val list = ArrayList<Img>()
        HomeBannerUtil.resetWidthHeight(
                requireContext(),
                getFragmentView().findViewById<ConvenientBanner<*>>(R.id.bannerView),
                1125, 730, 0
        )
        for (i in 0..2) {
            // Blank images still give the banner and the indicator three pages.
            list.add(Img(0, 0, 0, 0, "", 0, 0, "", ""))
        }
        HomeBannerUtil().setBannerData(
                0f,
                list,
                getFragmentView().findViewById<ConvenientBanner<*>>(R.id.bannerView), 10000000
        )
        setPageIndicator(
                list.size
        )
        val functionsList = ArrayList<FunctionsBean>()
        for (i in 0..9) {
            // Each placeholder is named 城市大脑 and has an empty url, so a tap on one reaches the web
            // view with an empty address.
            functionsList.add(FunctionsBean("", "", 0, "城市大脑", "", 0, "", "", 0, "", 0.0))
        }
        // isSuccess false makes setFunctionsList set Variable.PAGESIZE to 4.
        setFunctionsList(
                functionsList,
                false
        )
    }

    override fun setBannerAndSceneList(bean: ImagesBean) {
    }

    /**
     * Rebuilds one dot per banner page with the first dot focused, and gives the banner a listener
     * that moves focus between those same dots.
     */
    private fun setPageIndicator(count: Int) {
        getFragmentView().findViewById<LinearLayout>(R.id.llDots).removeAllViews()
        mPointViews.clear()
        for (i in 0 until count) {
            val imageView = ImageView(requireContext())
            imageView.setPadding(10, 0, 10, 0)
            //默认第一张图片聚焦
            if (i == 0) {
                imageView.setImageResource(R.mipmap.ic_page_indicator_focused)
            } else {
                imageView.setImageResource(R.mipmap.ic_page_indicator)
            }
            mPointViews.add(imageView)
            getFragmentView().findViewById<LinearLayout>(R.id.llDots).addView(
                imageView)
        }
        val pageChangeListener =
                CBPageChangeListener(mPointViews as ArrayList<ImageView>, indicator)
        getFragmentView().findViewById<ConvenientBanner<*>>(R.id.bannerView)
                .setOnPageChangeListener(pageChangeListener)
    }

    /**
     * Unfocused image first, focused image second.
     */
    private val indicator =
            intArrayOf(R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused)
    private val mPointViews: MutableList<ImageView> = ArrayList()
    /**
     * Uses three resource codes for the service tabs, sorted by rank, and two codes for the large
     * banner images.
     */
    override fun setSceneView(blockList: List<BlockData>) {
        val serviceList = ArrayList<BlockData>()
        blockList.forEach {
            if (it.resource_code == "mingyizhitongche" || it.resource_code == "12345"
                || it.resource_code == "changjingpingjia"
            ) {
                serviceList.add(it)
            }
        }
        bubbleSort(serviceList)
        setTabRecyclerView(serviceList)


        // One set of options shows ic_h_perch while an image loads and if it fails.
        val options: RequestOptions =
                RequestOptions().error(R.mipmap.ic_h_perch).placeholder(R.mipmap.ic_h_perch)
        blockList.forEach {

            // The jiashicang block sets ivBanner2's image and makes onClick3 request a temporary
            // token for the cockpit web view.
            if (it.resource_code == "jiashicang") {

                // Images are picked by size 1029*255 and version 1.0.0; when no entry matches,
                // getImg returns an empty string.
                Glide.with(requireActivity()).load(
                        getImg(
                                it.image,
                                "1029*255",
                                "1.0.0"
                        )
                ).apply(options).into(getFragmentView().findViewById<ImageView>(R.id.ivBanner2))

                getFragmentView().findViewById<ConstraintLayout>(R.id.onClick3)
                        .setOnClickListener {
                            getTempToken()
                        }
            }
            if (it.resource_code == "quxianfuwu") {
                Glide.with(requireActivity()).load(
                        getImg(
                                it.image,
                                "1029*255",
                                "1.0.0"
                        )
                ).apply(options).into(getFragmentView().findViewById<ImageView>(R.id.ivBanner1))
            }
        }
    }

    /**
     * RemoteApiClient.getTempToken runs synchronously on the io scheduler, and the result is
     * handled on the main thread. The token is appended to the cockpit URL as the token parameter.
     * A parse failure is only printed; a failed request shows 服务器失败, as a failed app list does.
     */
    fun getTempToken() {
        // Any exception in map, including a null body, reaches the Throwable consumer and shows
        // 服务器失败.
        Observable.just("")
                .map { RemoteApiClient.getTempToken().execute().body()!!.string() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { }
                .doFinally { }
                .subscribe(Consumer<String> {
                        try {
                            val data =
                                    GsonUtil.COMMON_GSON.gson.fromJson(it, TempTokenBean::class.java)
                            if (data.success) {
                                ActivityIntel.gotoWebView(
                                        requireContext(),
                                        "https://cockpit.example/cockpit/m/global/?token=${data.data}",
                                        "数字驾驶舱"
                                )

                            } else {
                                UIHelper.showToastAsCenter(
                                        AppBaseContext.mContext,
                                        data.message
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                }, Consumer<Throwable> {
                        UIHelper.showToastAsCenter(AppBaseContext.mContext, "服务器失败")
                })
    }


    /**
     * Shows the sorted service blocks in one horizontal row that does not scroll, so only the tabs
     * that fit are visible.
     */
    private fun setTabRecyclerView(serviceList: ArrayList<BlockData>) {
        var mAdapter =
                HomeClassTabAdapter(
                        serviceList
                )
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val data = mAdapter.data
            // Taps on the 12345 tab do nothing; the other two tabs require ActivityIntel.gotoLogin
            // to return true.
            when (data[position].resource_code) {
                "12345" -> {

                }
                "changjingpingjia" -> {
                    if (ActivityIntel.gotoLogin(context)) {
                        ActivityIntel.gotoAppraise(requireContext())

                    }
                }
                "mingyizhitongche" -> {
                    if (ActivityIntel.gotoLogin(context)) {
                        // 民意直通车 opens the block's url after substituting Variable.getParameter()
                        // with no appid.
                        ActivityIntel.gotoWebView(
                                requireContext(), StringUtil.replaceString(
                                data[position].url,
                                Variable.getParameter()
                        ), "民意直通车"
                        )
                    }
                }
            }
        }
        getFragmentView().findViewById<RecyclerView>(R.id.ClassTabRecycler).layoutManager =
                MyStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL).apply {
                    setScrollEnabled(false)
                }
        getFragmentView().findViewById<RecyclerView>(R.id.ClassTabRecycler)
                .setNestedScrollingEnabled(false)
        getFragmentView().findViewById<RecyclerView>(R.id.ClassTabRecycler).adapter = mAdapter
    }

    /**
     * Rebuilds one metro line's timetable. bean must not be empty, because bean[0] supplies the
     * start station and the last item the end station.
     */
    override fun setMetro(
            bean: List<Line>,
            line: String,
            isReturn: Boolean
    ) {
        val layoutManager = LinearLayoutManager(requireContext())
        if (line == "1") {
            metroList1.clear()
            line1 = isReturn
            // A header row with the labels 首班, 末班 and 站点 goes first, so the adapter has bean.size
            // + 1 rows.
            metroList1.add(Line("首班", "末班", "站点"))
            metroList1.addAll(bean)
            getFragmentView().findViewById<TextView>(R.id.tvStart1).text = bean[0].station
            getFragmentView().findViewById<TextView>(R.id.tvEnd1).text = bean[bean.size - 1].station
            getFragmentView().findViewById<RecyclerView>(R.id.recyclerLine1).layoutManager =
                layoutManager
            metroAdapter1 =
                    MetroAdapter(
                            metroList1
                    )


            getFragmentView().findViewById<RecyclerView>(R.id.recyclerLine1).adapter = metroAdapter1
            getFragmentView().findViewById<RecyclerView>(R.id.recyclerLine1)
                    .setNestedScrollingEnabled(false)
        } else if (line == "2") {
            metroList2.clear()
            line2 = isReturn
            metroList2.add(Line("首班", "末班", "站点"))

            metroList2.addAll(bean)
            getFragmentView().findViewById<TextView>(R.id.tvStart2).text = bean[0].station
            getFragmentView().findViewById<TextView>(R.id.tvEnd2).text = bean[bean.size - 1].station
            getFragmentView().findViewById<RecyclerView>(R.id.recyclerLine2).layoutManager =
                layoutManager
            metroAdapter2 =
                    MetroAdapter(
                            metroList2
                    )
            getFragmentView().findViewById<RecyclerView>(R.id.recyclerLine2).adapter = metroAdapter2
            getFragmentView().findViewById<RecyclerView>(R.id.recyclerLine2)
                    .setNestedScrollingEnabled(false)
        } else {
            metroList3.clear()
            line3 = isReturn
            metroList3.add(Line("首班", "末班", "站点"))

            metroList3.addAll(bean)
            getFragmentView().findViewById<TextView>(R.id.tvStart3).text = bean[0].station
            getFragmentView().findViewById<TextView>(R.id.tvEnd3).text = bean[bean.size - 1].station
            getFragmentView().findViewById<RecyclerView>(R.id.recyclerLine3).layoutManager =
                layoutManager
            metroAdapter3 =
                    MetroAdapter(
                            metroList3
                    )
            getFragmentView().findViewById<RecyclerView>(R.id.recyclerLine3).adapter = metroAdapter3
            getFragmentView().findViewById<RecyclerView>(R.id.recyclerLine3)
                    .setNestedScrollingEnabled(false)
        }
    }

    /**
     * Loads all three lines in the outbound direction and wires the pointer, which switches
     * direction, and the header, which folds each timetable.
     */
    private fun setMetro() {
        presenter.getMetro("1", false)
        presenter.getMetro("2", false)
        presenter.getMetro("3", false)
        getFragmentView().findViewById<ImageView>(R.id.pointer1).setOnClickListener {
            // The icon is chosen from line1 as it is after getMetro returns; line1 changes only
            // when setMetro is called back with the new direction.
            presenter.getMetro("1", !line1)
            getFragmentView().findViewById<ImageView>(R.id.pointer1)
                    .setImageDrawable(ContextCompat.getDrawable(requireContext(), if (line1) {
                        R.mipmap.ic_metro_pointer
                    } else {
                        R.mipmap.ic_metro_pointer2
                    }))

        }
        getFragmentView().findViewById<ImageView>(R.id.pointer2).setOnClickListener {
            presenter.getMetro("2", !line2)
            getFragmentView().findViewById<ImageView>(R.id.pointer2)
                    .setImageDrawable(ContextCompat.getDrawable(requireContext(), if (line2) {
                        R.mipmap.ic_metro_pointer
                    } else {
                        R.mipmap.ic_metro_pointer2
                    }))
        }
        getFragmentView().findViewById<ImageView>(R.id.pointer3).setOnClickListener {
            presenter.getMetro("3", !line3)
            getFragmentView().findViewById<ImageView>(R.id.pointer3)
                    .setImageDrawable(ContextCompat.getDrawable(requireContext(), if (line3) {
                        R.mipmap.ic_metro_pointer
                    } else {
                        R.mipmap.ic_metro_pointer2
                    }))
        }


        getFragmentView().findViewById<ConstraintLayout>(R.id.oneLine).setOnClickListener {
            if (metroAdapter1 == null) presenter.getMetro("1", false)
            else if (getFragmentView().findViewById<RecyclerView>(R.id.recyclerLine1).visibility == View.VISIBLE) {
                getFragmentView().findViewById<RecyclerView>(R.id.recyclerLine1).visibility =
                    View.GONE
                getFragmentView().findViewById<View>(R.id.metro)
                        .findViewById<ImageView>(R.id.ivMetroRightImg1)
                        .setImageResource(R.mipmap.ic_metro_regiht)
            } else {
                getFragmentView().findViewById<RecyclerView>(R.id.recyclerLine1).visibility =
                    View.VISIBLE
                getFragmentView().findViewById<View>(R.id.metro)
                        .findViewById<ImageView>(R.id.ivMetroRightImg1)
                        .setImageResource(R.mipmap.ic_metro_regiht_down)
            }
        }
        getFragmentView().findViewById<ConstraintLayout>(R.id.twoLine).setOnClickListener {
            if (metroAdapter2 == null) presenter.getMetro("2", false)
            else if (getFragmentView().findViewById<RecyclerView>(R.id.recyclerLine2).visibility == View.VISIBLE) {
                getFragmentView().findViewById<RecyclerView>(R.id.recyclerLine2).visibility =
                    View.GONE
                getFragmentView().findViewById<View>(R.id.metro)
                        .findViewById<ImageView>(R.id.ivMetroRightImg3)
                        .setImageResource(R.mipmap.ic_metro_regiht)
            } else {
                getFragmentView().findViewById<RecyclerView>(R.id.recyclerLine2).visibility =
                    View.VISIBLE
                getFragmentView().findViewById<View>(R.id.metro)
                        .findViewById<ImageView>(R.id.ivMetroRightImg3)
                        .setImageResource(R.mipmap.ic_metro_regiht_down)
            }
        }
        getFragmentView().findViewById<ConstraintLayout>(R.id.threeLine).setOnClickListener {
            if (metroAdapter3 == null) presenter.getMetro("3", false)
            else if (getFragmentView().findViewById<RecyclerView>(R.id.recyclerLine3).visibility == View.VISIBLE) {
                getFragmentView().findViewById<RecyclerView>(R.id.recyclerLine3).visibility =
                    View.GONE
                getFragmentView().findViewById<View>(R.id.metro)
                        .findViewById<ImageView>(R.id.ivMetroRightImg4)
                        .setImageResource(R.mipmap.ic_metro_regiht)
            } else {
                getFragmentView().findViewById<RecyclerView>(R.id.recyclerLine3).visibility =
                    View.VISIBLE
                getFragmentView().findViewById<View>(R.id.metro)
                        .findViewById<ImageView>(R.id.ivMetroRightImg4)
                        .setImageResource(R.mipmap.ic_metro_regiht_down)
            }
        }
    }

    /**
     * Returns the url of the first image whose display size and version both match, or "" when
     * none do.
     */
    private fun getImg(imgList: List<Image>, size: String, version: String): String {
        imgList.forEach {
            if (it.displaysize == size && it.version == version) {

                return it.url
            }
        }
        return ""
    }

    /**
     * Turns each banner item into an Img that carries its title, url, jump url (empty when null)
     * and type, then shows the banner and its dots.
     */
    override fun setBanner(model: BannerModel) {
        val list = ArrayList<Img>()
        model.data.forEach {
            list.add(
                Img(
                    0, 0, 0, 0,
                    it.title,
                    0, 0,
                    it.url,
                    "",
                    it.jumpurl ?: "",
                    it.type
                )
            )
        }
        val bannerUtil = HomeBannerUtil()
        bannerUtil.setBannerData(
                0f,
                list,
                getFragmentView().findViewById<ConvenientBanner<*>>(R.id.bannerView), 10000000
        )
        // Routing is checked in this order: a resource url containing "miniprogarm03" opens live
        // video, then type 1 opens a web page or, for 健身, the mini-program, type 2 opens live
        // video, and type 3 opens appointments; any other type does nothing.
        bannerUtil.setMOnClickCallback { image: Img ->
                if (image.resourceurl.indexOf(
                        "miniprogarm03",
                        0,
                        false
                    ) != -1
                ) {
                    ActivityIntel.gotoLiveVideoActivity(requireContext())
                } else if (image.type == 1) {
                    if (image.resourcename == "健身") {
                        WechatMiniUtil.onWechatMiniHealth(requireActivity())
                    } else {
                        ActivityIntel.gotoWebView(
                                requireContext(), StringUtil.replaceString(
                                image.jumpurl,
                                Variable.getParameter()
                        ), image.resourcename
                        )
                    }
                } else if (image.type == 2) {
                    ActivityIntel.gotoLiveVideoActivity(requireContext())
                } else if (image.type == 3) {
                    ActivityIntel.gotoAppointActivity(requireContext())
                }
        }
        setPageIndicator(list.size)
    }

    /**
     * Splits prices by index parity: odd indexes go to oddTexts/oddTags, even ones to
     * evenTexts/evenTags. Five items at 0..4 put 0, 2 and 4 in evenTexts and 1 and 3 in oddTexts.
     * Each text reads "<name>当日价：<avg><unit>", and the tag lists hold the matching catalogs.
     */
    override fun setVegetablesPrice(model: ArrayList<VegetablesPrice>) {
        var oddTexts = ArrayList<String>()
        var evenTexts = ArrayList<String>()
        var oddTags = ArrayList<String>()
        var evenTags = ArrayList<String>()
        model.forEachIndexed { index, vegetablesPrice ->
            when {
                index % 2 != 0 -> {
                    oddTexts.add(
                        vegetablesPrice.goods_name + "当日价：" + vegetablesPrice.avg_price + vegetablesPrice.goods_unit
                    )
                    oddTags.add(vegetablesPrice.catalog)
                }
                else -> {
                    evenTexts.add(
                        vegetablesPrice.goods_name + "当日价：" + vegetablesPrice.avg_price + vegetablesPrice.goods_unit
                    )
                    evenTags.add(vegetablesPrice.catalog)
                }
            }
        }
        // oddTexts is non-empty only when at least two items arrived, so a single price adds
        // nothing. The lists are appended, never cleared, so each call adds two more text lists
        // and two more tag lists.
        if (oddTexts.isNotEmpty()) {

            scrollLists.add(oddTexts)
            scrollLists.add(evenTexts)
            mTags.add(oddTags)
            mTags.add(evenTags)
        }
        val vmlViewVegetables =
                getFragmentView().findViewById<ScrollViewSwitcher>(R.id.vmlViewVegetables)
        // The accumulated lists are handed over each time, so the switcher gets every pair
        // appended so far.
        setScrollTextView(
                vmlViewVegetables,
                scrollLists
        )
        getFragmentView().findViewById<View>(R.id.marquee)
            .setOnClickListener {
                VegetableIndexActivity.start(requireContext())
            }
    }

    /**
     * Does nothing for no lists or a null switcher, and starts auto-scroll only when
     * setAnimTime(300) returns true, with each text shown for 2500 and the tags passed in.
     */
    private fun setScrollTextView(
            vmlViewVegetables: ScrollViewSwitcher?,
            lists: MutableList<ArrayList<String>>
    ) {
        if (lists.isEmpty()) return
        vmlViewVegetables?.let {
            if (it.setAnimTime(300)) {
                it.setTextStillTime(2500, mTags)
                it.setTextList(lists)
                it.startAutoScroll()
            }
        }
    }

    override fun setVegetables(model: ArrayList<VegetablesListBean>) {

    }


    override fun setMessage(model: ArrayList<MessageListBean>) {}

    override fun setHotitem(bean: List<Kinds>) {
    }

    override fun setListInfoList(beanlist: List<ListAppInfoBean>) {
    }

    override fun setNewsBlockError() {

    }

    /**
     * 定位并根据区县获取天气
     */
    fun getLocation() {
        // Tapping the weather area opens the region picker with the current title; the region
        // picked there comes back through regionChange.
        getFragmentView().findViewById<ConstraintLayout>(R.id.llWeather)
            .setOnClickListener {
                RegionSourceActivity.start(
                    getFragmentView().findViewById<TextView>(R.id.tvTitle).text.toString(),
                    requireContext(),
                    null
                )
            }
        sHA1(requireContext())
        // Only a fix with errorCode 0 updates the title to the district and asks for weather by
        // adCode; a failed fix leaves both unchanged.
        val locationListener = AMapLocationListener { aMapLocation ->
            if (aMapLocation != null) {
                if (aMapLocation.errorCode == 0) {
                    getFragmentView().findViewById<TextView>(R.id.tvTitle).text = aMapLocation.district
                    presenter.getWeather(aMapLocation.adCode)
                }
            }
        }
        // Each call creates its own client on the application context, set for one high-accuracy
        // fix taken from the latest location.
        val locationClient = AMapLocationClient(AppBaseContext.instance.application)
        locationClient.setLocationListener(locationListener)
        val myOption = AMapLocationClientOption()
        myOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn)
        myOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        myOption.setOnceLocation(true)
        myOption.setOnceLocationLatest(true)
        locationClient.setLocationOption(myOption)
        //先停止再重新启动定位
        locationClient.stopLocation()
        locationClient.startLocation()
    }

    /**
     * Returns the SHA-1 of the app's first signing certificate as upper-case hex pairs joined by
     * colons, or null when the package or algorithm is not found.
     */
    fun sHA1(context: Context): String? {
        try {
            val info: PackageInfo =
                    context.getPackageManager().getPackageInfo(
                            context.getPackageName(), PackageManager.GET_SIGNATURES
                    )
            val cert: ByteArray = info.signatures[0].toByteArray()
            val md: MessageDigest = MessageDigest.getInstance("SHA1")
            val publicKey = md.digest(cert)
            val hexString = StringBuffer()
            for (i in publicKey.indices) {
                // Masking with 0xFF makes bytes unsigned. A byte 0x0A gives "a", which becomes "A"
                // and is padded to "0A", so the bytes 0x0A, 0xFF become "0A:FF".
                val appendString: String = Integer.toHexString(
                        0xFF and publicKey[i]
                                .toInt()
                )
                        .uppercase(Locale.US)
                if (appendString.length == 1) hexString.append("0")
                hexString.append(appendString)
                hexString.append(":")
            }
            var result: String = hexString.toString()
            // Drops the trailing colon; a 20-byte SHA-1 digest gives 40 hex digits and 19 colons,
            // 59 characters in all.
            return result.substring(0, result.length - 1)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 注册本地广播
     */
    fun addReceiver() {
        // Eight actions are registered, but onReceive acts only on ACTION_LOGOUT and
        // ACTION_LOGOUT_APPROVE; every other action falls through without effect.
        val intentFilter = IntentFilter()
        intentFilter.addAction(BroadcastAction.ACTION_SETTING_CHANGED)
        intentFilter.addAction(BroadcastAction.ACTION_NETWORKTYPE_CHANGED)
        intentFilter.addAction(BroadcastAction.ACTION_COLLECTION_CHANGED)
        intentFilter.addAction(BroadcastAction.ACTION_LOGIN)
        intentFilter.addAction(BroadcastAction.ACTION_LOGOUT)
        intentFilter.addAction(BroadcastAction.INFORM_START)
        intentFilter.addAction(BroadcastAction.INFORM_COMPLETE)
        intentFilter.addAction(BroadcastAction.ACTION_LOGOUT_APPROVE)
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (BroadcastAction.ACTION_LOGOUT == intent.action || BroadcastAction.ACTION_LOGOUT_APPROVE == intent.action
                ) {
                    // Both logout actions clear the track id, the in-memory token and every cached
                    // user field by writing empty strings.
                    Variable.trackId = ""
                    CacheUtils.putString(
                            AppBaseContext.mContext,
                            "accessToken", ""
                    )
                    NewMainActivity.token = ""
                    CacheUtils.putString(
                            AppBaseContext.mContext,
                            "refreshToken", ""
                    )
                    CacheUtils.putString(
                            AppBaseContext.mContext,
                            "userName", ""
                    )
                    CacheUtils.putString(AppBaseContext.mContext, "code", "")
                    CacheUtils.putString(AppBaseContext.mContext, "userid", "")
                    CacheUtils.putString(
                            AppBaseContext.mContext,
                            "telephone", ""
                    )
                    CacheUtils.putString(
                            AppBaseContext.mContext,
                            "trackid", ""
                    )
                    CacheUtils.putString(AppBaseContext.mContext, "uuid", "")
                    CacheUtils.putString(
                            AppBaseContext.mContext,
                            "user_head", ""
                    )
                    CacheUtils.putString(
                            AppBaseContext.mContext,
                            "idCard", ""
                    )
                    // Session cookies and all cookies are removed either way; Lollipop and later
                    // flush the cookie manager, while older versions sync through
                    // CookieSyncManager.
                    CookieSyncManager.createInstance(requireContext().applicationContext)
                    val cookieManager: CookieManager = CookieManager.getInstance()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cookieManager.removeSessionCookies(null)
                        cookieManager.removeAllCookie()
                        cookieManager.flush()
                    } else {
                        cookieManager.removeSessionCookies(null)
                        cookieManager.removeAllCookie()
                        CookieSyncManager.getInstance().sync()
                    }
                    WebStorage.getInstance().deleteAllData()
                    // An approval logout stops after the wipe and does not open login.
                    if (BroadcastAction.ACTION_LOGOUT_APPROVE == intent.action) {
                        return
                    }
                }
                // 未登录则去登录 (only after a plain logout; the other registered actions do not ask)
                if (BroadcastAction.ACTION_LOGOUT == intent.action) ActivityIntel.gotoLogin(requireContext())
            }
        }
        // LocalBroadcastManager keys its instance on the application context, so this registration
        // and the unregister in onDestroy reach the same manager even though they pass different
        // context objects.
        LocalBroadcastManager.getInstance(AppBaseContext.instance).registerReceiver(
            receiver!!,
            intentFilter
        )
    }

    /**
     * The count comes from bean, while items come from hotItemPages and titles from tab, so both
     * must hold at least bean.size entries. fm must be non-null.
     */
    inner class HotItemsPagerAdapter(
            var tab: ArrayList<String>, var bean: MutableList<Kinds>,
            fm: FragmentManager?
    ) : FragmentStatePagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return hotItemPages[position]
        }

        override fun getCount(): Int {
            return bean.size
        }

        override fun getPageTitle(pos: Int): CharSequence? {
            return tab[pos]
        }
    }

    /**
     * Pages come straight from fragmentList, so adding to that list changes both the page count
     * and which fragment each position shows.
     */
    inner class MyAdapter(fm: FragmentManager?) :
            FragmentStatePagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }
    }
}
