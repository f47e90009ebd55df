/*
 * Builds and fills the home screen. A HomePresenter is asked for banner, function, hot item,
 * message, weather and metro data, and it answers through the HomeContract.View methods below,
 * each of which fills its own block of the inflated layout. init sets the presenter up, attaches
 * listeners, registers with EventBus and starts a one-shot location fix; the district from that
 * fix becomes the title and its ad code drives the weather request. Pull-to-refresh and network
 * events repeat the same requests. State shared between callbacks includes scrollLists and mTags,
 * which setMessage and setVegetables prepend to, and fragmentList and hotItemPages, which back the
 * two inner pager adapters.
 */
package com.melvira.www.main.home.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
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
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.listener.CBPageChangeListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebStorage
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseFragment
import com.melvira.www.event.NetworkEvent
import com.melvira.www.function.message.bean.MessageListBean
import com.melvira.www.function.regionsource.RegionEvent
import com.melvira.www.function.regionsource.RegionSourceActivity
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
import com.melvira.www.network.BroadcastAction
import com.melvira.www.public_.PublicRequest
import com.melvira.www.public_.Variable
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.HomeBannerUtil
import com.melvira.www.util.MyStaggeredGridLayoutManager
import com.melvira.www.util.StringUtil
import com.melvira.www.util.UIHelper
import com.melvira.www.util.WechatMiniUtil
import com.melvira.www.util.notch.NotchUtils
import com.melvira.www.util.view.AutoHeightViewPager
import com.melvira.www.util.view.HomeTabRecyclerView
import com.melvira.www.util.view.MySwipeRefreshLayout
import com.melvira.www.util.view.SceneView
import com.melvira.www.util.view.ScrollViewSwitcher

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every view is looked up through fragmentView, so the presenter callbacks depend on the view set
 * in onCreateView. The same instance is registered with EventBus and owns a local broadcast
 * receiver, and both are released in onDestroy.
 */
class NewHomeFragment : BaseFragment(), HomeContract.View {

    private var mMyAdapter: MyAdapter? = null
    private var metroAdapter1: MetroAdapter? = null
    private var metroAdapter2: MetroAdapter? = null
    private var metroAdapter3: MetroAdapter? = null
    private var receiver: BroadcastReceiver? = null
    /**
     * Created with the fragment; init gives it this view and a context before it issues any
     * request.
     */
    private var presenter: HomePresenter = HomePresenter()
    private var newTitles = arrayListOf<String>()
    /**
     * Each metro list holds one header row followed by the stations of one line. setMetro(bean,
     * line, isReturn) rebuilds it and hands it to the matching MetroAdapter.
     */
    private var metroList1 = arrayListOf<Line>()
    private var metroList2 = arrayListOf<Line>()
    private var metroList3 = arrayListOf<Line>()
    /**
     * Kept parallel to scrollLists, with one tag per list inserted at index 0 at the same time.
     * setMessage adds two empty tags, and setVegetables adds one non-empty tag.
     */
    private var mTags = arrayListOf<String>()
    /**
     * Read live by MyAdapter. After a successful setNewsBlock it holds the single NewsFragment
     * page.
     */
    private val fragmentList = mutableListOf<Fragment>()
    /**
     * Read by HotItemsPagerAdapter.getItem and rebuilt on every setHotitem call.
     */
    private val hotItemPages = mutableListOf<Fragment>()
    /**
     * Lists of lines for the ScrollViewSwitcher, newest first because each result is inserted at
     * index 0. Only the pull-to-refresh handler clears them.
     */
    private var scrollLists: MutableList<ArrayList<String>> = ArrayList()
    private var weathers: ArrayList<WeatherBean> = ArrayList()
    /**
     * page and limit are never reassigned in this class, so every getMessageList call asks for
     * page 1 with 10 items.
     */
    private var page: Int = 1
    private var limit: Int = 10

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated with attachToRoot false because the fragment framework attaches the
        // returned view itself. setFragmentView must run before init, since init finds every view
        // through fragmentView.
        setFragmentView(inflater.inflate(R.layout.fragment_new_home, container, false))
        init()
        // onDestroy unregisters receiver with a non-null assertion, so it relies on this
        // registration having run.
        addReceiver();
        return fragmentView
    }

    /**
     * setView and mContext are set before the first request, so results always have a view and
     * context to work with. The requests are only fired here; their data arrives later through the
     * View callbacks.
     */
    private fun init() {
        presenter.setView(this)
        presenter.mContext = requireContext()
        presenter.getBannerImages()
        presenter.getUserInfo()
        presenter.getFunctions()
        presenter.getHotItem()
        presenter.getMessageList(page, limit)
        // true shows the news pager and hides the empty-state scroll view before any news data
        // arrives.
        setNewsBlock(true)
        setMetro()
        setTitleBarFade()
        getLocation()

        fragmentView.findViewById<MySwipeRefreshLayout>(R.id.mySwipe).setColorSchemeColors(
            ContextCompat.getColor(
                requireContext(), R.color.colorPrimaryDark
            )
        )
        fragmentView.findViewById<MySwipeRefreshLayout>(R.id.mySwipe).setTouchSlop(200)
        fragmentView.findViewById<MySwipeRefreshLayout>(R.id.mySwipe)
            .setOnRefreshListener {
                // The spinner is switched off at once, so it never waits for the requests below to
                // finish.
                fragmentView.findViewById<MySwipeRefreshLayout>(R.id.mySwipe).isRefreshing = false
                presenter.getBannerImages()
                presenter.getFunctions()
                // Tags and lists are cleared before the new message and vegetable results prepend
                // to them, so entries from the last load do not pile up. getResourceListPage is
                // requested here but not in init.
                mTags.clear()
                scrollLists.clear()
                presenter.getResourceListPage()
                getLocation()
                setNewsBlock(true)
                presenter.getMessageList(page, limit)
                presenter.getHotItem()
            }
        // marquee and hotitems each include their own tvGengDuo, so each lookup goes through its
        // parent block to reach the right one.
        fragmentView.findViewById<View>(R.id.marquee)
            .findViewById<TextView>(R.id.tvGengDuo)
            .setOnClickListener {
                ActivityIntel.gotoMessageCenterActivity(requireContext())
            }
        fragmentView.findViewById<View>(R.id.hotitems)
            .findViewById<TextView>(R.id.tvGengDuo)
            .setOnClickListener {
                // The hot items screen is opened with an empty bundle.
                val bundle: Bundle = Bundle()
                ActivityIntel.gotoHotitemsActivity(it.context, bundle)
            }

        fragmentView.findViewById<LinearLayout>(R.id.llHomeSearch)
            .setOnClickListener {
                ActivityIntel.gotoSearchActivity(requireContext(), "all")
            }
        fragmentView.findViewById<ImageView>(R.id.ivMsg)
            .setOnClickListener {
                ActivityIntel.gotoMessageCenterActivity(requireContext())
            }
        // 注册
        EventBus.getDefault().register(this)
        // The toolbar's layout params must be FrameLayout.LayoutParams, or this cast throws.
        NotchUtils.setNotchHeight(activity, fragmentView.findViewById<Toolbar>(R.id.tlBar).layoutParams as FrameLayout.LayoutParams, fragmentView.findViewById<Toolbar>(R.id.tlBar), 78)
    }

    override fun onResume() {
        super.onResume()
    }

    //读取缓存的应用记录
    private fun getRecordAppInfo() {
        val recordAppInfo = CacheUtils.getString("recordAppInfo")

        val recordAppInfoListType = object : TypeToken<LinkedHashSet<String>>() {}.type
        // When the cached string is empty, the activity's set stays as it was. Parsing into a
        // LinkedHashSet keeps the stored order, and the cast fails if the host is not a
        // NewMainActivity.
        if (recordAppInfo.length > 0) {
            (activity as NewMainActivity).mutableSet =
                Gson().fromJson(
                    recordAppInfo,
                    recordAppInfoListType
                )
        }
    }

    /**
     * Shows the function grid and wires the scene shortcuts. Example: on success with PAGESIZE 4
     * and 120 items, an empty FunctionsBean is inserted at index 7 and the first 12 entries are
     * shown. On failure PAGESIZE becomes 3, so the 10 default scenes show as the first 9.
     */
    override fun setFunctionsList(bean: ArrayList<FunctionsBean>, isSuccess: Boolean) {
        val list = arrayListOf<OptionsPickerInfo>()
        for ((index, kind) in bean.withIndex()) {
            // The picker index is the position in bean before any empty placeholder is inserted
            // below.
            list.add(OptionsPickerInfo(kind.app_name, index, kind.id))
        }
        // Each call replaces the callback, so the comment and feedback screens always get the list
        // from the latest call.
        fragmentView.findViewById<SceneView>(R.id.sceneV).setOnClickCallBack {
            when (it.id) {
                R.id.llComment -> ActivityIntel.gotoCommentActivity(requireContext(), list)
                R.id.llAppiont -> ActivityIntel.gotoAppointActivity(requireContext())
                R.id.llFeedBack -> ActivityIntel.gotoFeedBackActivity(requireContext(), list)
                R.id.llInquiry -> ActivityIntel.gotoInquiryActivity(requireContext())
            }
        }
        if (isSuccess) {
            if (bean.size >= 100) {
                bean.add(Variable.PAGESIZE * 2 - 1, FunctionsBean())
            }
        } else {
            Variable.PAGESIZE = 3
        }
        // subList is a view of bean; copying it into a new ArrayList detaches the grid's data from
        // later changes to bean.
        fragmentView.findViewById<HomeTabRecyclerView>(R.id.tabRecycler).setRecyclerView(
            ArrayList(
                bean.subList(0, if (Variable.PAGESIZE * 3 < bean.size) Variable.PAGESIZE * 3 else bean.size)
            ), Variable.PAGESIZE, null
        )
        fragmentView.findViewById<HomeTabRecyclerView>(R.id.tabRecycler)
            .setOnItemClickListener { url, item ->
                //需要登录
                if (ActivityIntel.gotoLogin(context = requireContext()) && url != "") {
                    PublicRequest.onCheckToken()
                    ActivityIntel.gotoWebView(
                        requireContext(),
                        StringUtil.replaceString(
                            url,
                            Variable.getParameter("appid=${item.id}&")
                        ),
                        item.app_name,
                        "share",
                        item.id
                    )
                }
            }
    }

    override fun setNewsViewpager(bean: ArrayList<NewsTypeBean>) {

        if (bean.isEmpty()) {
        }

    }

    /**
     * Shows the current condition text, a space, then the temperature followed by a degree sign.
     */
    override fun setWeather(weathers: WeatherBeanNew) {
        fragmentView.findViewById<TextView>(R.id.tvWeather).text =
            weathers.result.now.text + " " + weathers.result.now.temp + "℃"
    }


    /**
     * true shows the news pager block and hides the empty-state scroll view; false does the
     * opposite. The visibility checks before each change only skip writes that would change
     * nothing.
     */
    private fun setNewsBlock(isSuccess: Boolean) {
        // Both lists are cleared on every call, so the success branch below always starts from an
        // empty fragmentList.
        newTitles.clear()
        fragmentList.clear()
        if (isSuccess) {
            if (fragmentView.findViewById<NestedScrollView>(R.id.nsNone).visibility == View.VISIBLE) {
                fragmentView.findViewById<NestedScrollView>(R.id.nsNone).visibility = View.GONE
            }
            if (fragmentView.findViewById<LinearLayout>(R.id.llPage).visibility == View.GONE) {
                fragmentView.findViewById<LinearLayout>(R.id.llPage).visibility = View.VISIBLE
            }
            if (mMyAdapter != null) {
                return
            }
            // This range has one value, so exactly one NewsFragment page is created, with an empty
            // argument bundle.
            for (index in 0 until 1) {
                fragmentList.add(NewsFragment().apply {
                    arguments = Bundle()
                })
            }
            val tabLayout = fragmentView.findViewById<TabLayout>(R.id.tbNews)
            val myAdapter = MyAdapter(parentFragmentManager)
            fragmentView.findViewById<ViewPager>(R.id.viewPager).adapter = myAdapter
            // setupWithViewPager builds tabs from the adapter's page titles. MyAdapter does not
            // override getPageTitle, so it keeps PagerAdapter's default of null.
            tabLayout.setupWithViewPager(fragmentView.findViewById<ViewPager>(R.id.viewPager))
            myAdapter.notifyDataSetChanged()
        } else {
            if (fragmentView.findViewById<NestedScrollView>(R.id.nsNone).visibility == View.GONE) {
                fragmentView.findViewById<NestedScrollView>(R.id.nsNone).visibility = View.VISIBLE
            }
            if (fragmentView.findViewById<LinearLayout>(R.id.llPage).visibility == View.VISIBLE) {
                fragmentView.findViewById<LinearLayout>(R.id.llPage).visibility = View.GONE
            }
        }
    }

    /**
     * The offset is 0 when the app bar is fully expanded and grows more negative as it
     * collapses.
     */
    private fun setTitleBarFade() {
        // The swipe refresh is enabled only at offset 0, when the bar is fully expanded, so a
        // downward drag inside a partly collapsed bar expands it instead of refreshing.
        fragmentView.findViewById<AppBarLayout>(R.id.appbar)
            .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout: AppBarLayout, offset: Int ->
                fragmentView.findViewById<MySwipeRefreshLayout>(R.id.mySwipe).isEnabled =
                    offset >= 0
                /*标题渐变*/
                var j: Int = Math.abs(offset * 1.0f).toInt()

                // Worked example with totalScrollRange 600. At offset -25, scale is 0.0417, s is 0.25
                // and alpha is 127. At offset -50, scale is 0.083, s is 0.5 and alpha is 255. Full
                // opacity is therefore reached at 1/12 of the range. When the range and the offset
                // are 0, scale is NaN and alpha ends at 0.
                var scale: Float = j / appBarLayout.totalScrollRange.toFloat()
                var s = scale * 6

                if (s > 1) {
                    s = 1f
                }

                // The factor 2 makes j reach 255 once s reaches 0.5, so the clamp below is what
                // caps it. The clamp on s above only matters past 1/6 of the range.
                j = (s * 255 * 2).toInt()

                if (j > 255) {
                    j = 255
                }

                fragmentView.findViewById<TextView>(R.id.titleName)
                    .setTextColor(Color.argb(j, 255, 255, 255))
                // 设置渐变背景色
                val background: Drawable = fragmentView.findViewById<View>(R.id.titleBarBg).background
                var alpha: Int = j
                if (alpha > 255) {
                    alpha = 255
                }
                // The title bar's own background drawable is faded with the same alpha as the
                // title text.
                background.alpha = alpha


                // The negated test is also true when scale is NaN, so a zero scroll range still
                // leaves tvTitle white. This method never sets any other colour on tvTitle.
                if (!(scale > 0.1f)) {
                    fragmentView.findViewById<TextView>(R.id.tvTitle).setTextColor(Color.WHITE)
                }
            })

    }

    //按 rank 升序排序
    private fun bubbleSort(arr: ArrayList<BlockData>?) {
        // Sorts in place by ascending rank. Swaps happen only on a strict greater-than, so blocks
        // with equal rank keep their order. Example: ranks [2, 0, 1] become [0, 2, 1] and then [0,
        // 1, 2] in the first pass. A null list or a list shorter than 2 is returned untouched.
        if (arr == null || arr.size < 2) return
        for (i in 0 until arr.size - 1) {
            // After pass i the last i + 1 entries are in their final place, so the inner bound
            // shrinks by one each pass.
            for (j in 0 until arr.size - 1 - i) {
                if (arr[j].rank > arr[j + 1].rank) {
                    val temp = arr[j]
                    arr[j] = arr[j + 1]
                    arr[j + 1] = temp
                }
            }
        }
    }

    //接受网络变更的信号
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun networkChange(event: NetworkEvent) {
        // Only the WIFI and NET types trigger a reload; other types are ignored. Unlike
        // pull-to-refresh, this path does not clear mTags or scrollLists, so a new message result
        // is added in front of the lists already there.
        if (event.networkType == "WIFI" || event.networkType == "NET") {
            presenter.getFunctions()
            presenter.getBannerImages()
            presenter.getHotItem()
            setNewsBlock(true)
            presenter.getMessageList(page, limit)
            getLocation()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun regionChange(event: RegionEvent) {
        // An unchanged name returns early and leaves the title untouched.
        if (fragmentView.findViewById<TextView>(R.id.tvTitle).text == event.name) {
            return
        }
        fragmentView.findViewById<TextView>(R.id.tvTitle).text = event.name
    }

    override fun onDestroy() {
        // The EventBus subscription and the broadcast receiver are released before the base class
        // tears down. receiver!! throws if addReceiver never ran.
        EventBus.getDefault().unregister(this)
        LocalBroadcastManager.getInstance(AppBaseContext.instance.application)
            .unregisterReceiver(receiver!!)
        super.onDestroy()
    }

    //获取系统默认数据
    override fun setErrorBannerAndSceneList() {
        //------------banner-----------
        HomeBannerUtil.resetWidthHeight(
            requireContext(),
            fragmentView.findViewById<ConvenientBanner<*>>(R.id.bannerView),
            1125, 730, 0, 0, 0, 0, 0f
        )
        // Three placeholder images, so the banner and its dots show three pages.
        val defaultImgs = arrayListOf<Img>(
            Img(
                0, 0, 0, 0, "", 0, 0, "", ""
            ),
            Img(
                0, 0, 0, 0, "", 0, 0, "", ""
            ),
            Img(
                0, 0, 0, 0, "", 0, 0, "", ""
            )
        )

        var homebanner = HomeBannerUtil()
        homebanner.setBannerData(
            0f, defaultImgs, fragmentView.findViewById<ConvenientBanner<*>>(R.id.bannerView), 10000000
        )
        // The dot count is kept equal to the number of banner pages.
        setPageIndicator(defaultImgs.size)
        //-----------场景-------------
        val defaultScenes = arrayListOf<FunctionsBean>(
            FunctionsBean(
                "", "", 0, "城市大脑", "", 0, "", "", 0, "", 0.0
            ),
            FunctionsBean(
                "", "", 0, "城市大脑", "", 0, "", "", 0, "", 0.0
            ),
            FunctionsBean(
                "", "", 0, "城市大脑", "", 0, "", "", 0, "", 0.0
            ),
            FunctionsBean(
                "", "", 0, "城市大脑", "", 0, "", "", 0, "", 0.0
            ),
            FunctionsBean(
                "", "", 0, "城市大脑", "", 0, "", "", 0, "", 0.0
            ),
            FunctionsBean(
                "", "", 0, "城市大脑", "", 0, "", "", 0, "", 0.0
            ),
            FunctionsBean(
                "", "", 0, "城市大脑", "", 0, "", "", 0, "", 0.0
            ),
            FunctionsBean(
                "", "", 0, "城市大脑", "", 0, "", "", 0, "", 0.0
            ),
            FunctionsBean(
                "", "", 0, "城市大脑", "", 0, "", "", 0, "", 0.0
            ),
            FunctionsBean(
                "", "", 0, "城市大脑", "", 0, "", "", 0, "", 0.0
            )
        )
        // false forces PAGESIZE to 3, so only the first 9 of these 10 default scenes are shown.
        setFunctionsList(defaultScenes, false)
        //------------新闻Tab-----------
        val defaultTab = arrayListOf<NewsTypeBean>(
            NewsTypeBean("", "新闻列表")
        )
        // false shows the empty-state scroll view and hides the news pager.
        setNewsBlock(false)
    }

    /**
     * The dot views under the banner, rebuilt by each setPageIndicator call.
     */
    private var mPointViews: MutableList<ImageView> = ArrayList()
    /**
     * The unselected image comes first and the focused one second, in the order the page listener
     * receives them.
     */
    private var indicator: IntArray = intArrayOf(
        R.mipmap.ic_page_indicator,
        R.mipmap.ic_page_indicator_focused
    )

    /**
     * Rebuilds the dots so the first one is focused and the rest are not, then hands them to a
     * CBPageChangeListener that switches the focus as pages change. The cast works because
     * mPointViews is created as an ArrayList. With count 0 no dots are added, but the listener is
     * still set.
     */
    private fun setPageIndicator(count: Int) {
        fragmentView.findViewById<LinearLayout>(R.id.llDots).removeAllViews()
        mPointViews.clear()
        for (i in 0 until count) {
            val img = ImageView(requireContext())
            img.setPadding(10, 0, 10, 0)
            if (i == 0) {
                img.setImageResource(R.mipmap.ic_page_indicator_focused)
            } else {
                img.setImageResource(R.mipmap.ic_page_indicator)
            }
            mPointViews.add(img)
            fragmentView.findViewById<LinearLayout>(R.id.llDots).addView(img)
        }
        var pageListener = CBPageChangeListener(
            mPointViews as ArrayList<ImageView>,
            indicator
        )
        fragmentView.findViewById<ConvenientBanner<*>>(R.id.bannerView)
            .setOnPageChangeListener(pageListener)
    }

    /**
     * Three parts of the home page come from one list of blocks: banner images, the module tab
     * row, and two image cards. Each part picks its blocks by resource_code.
     */
    override fun setSceneView(blockList: List<BlockData>) {
        //------------banner-----------
        val imglist: ArrayList<Img> = arrayListOf<Img>()
        for (block in blockList) {
            if (block.resource_code == "banner") {
                // The first image with version 1.0.0 is used; if there is none, the banner page
                // gets an empty url.
                var img = ""
                for (image in block.image) {
                    if (image.version == "1.0.0") {
                        img = image.url
                        break
                    }
                }
                // A rank-0 banner is put at the front and all others are added in arrival order.
                // Example: ranks 2, 0, 1 arriving in that order give the sequence 0, 2, 1.
                if (block.rank == 0) {
                    imglist.add(
                        block.rank,
                        Img(
                            0, 0, 0, 0, "", 0, 0, img, ""
                        )
                    )
                } else {
                    imglist.add(
                        Img(
                            0, 0, 0, 0, "", 0, 0, img, ""
                        )
                    )
                }
            }
        }
        HomeBannerUtil.resetWidthHeight(
            requireContext(),
            fragmentView.findViewById<ConvenientBanner<*>>(R.id.bannerView),
            1125, 730, 0, 0, 0, 0, 0f
        )
        var homebanner = HomeBannerUtil()
        setPageIndicator(imglist.size)
        homebanner.setBannerData(
            0f,
            imglist,
            fragmentView.findViewById<ConvenientBanner<*>>(R.id.bannerView),
            10000000
        )
        // A banner click acts only when resourcename equals 视频; any other banner does nothing.
        homebanner.setMOnClickCallback {
            if (it.resourcename == "视频") {
                ActivityIntel.gotoLiveVideoActivity(requireContext())
            }
        }

        //------------模块Tab-----------
        val srcList: ArrayList<BlockData> = arrayListOf<BlockData>()
        // Only these three resource codes reach the tab row, sorted by ascending rank.
        for (block in blockList) {
            if (block.resource_code == "mingyizhitongche"
                || block.resource_code == "12345"
                || block.resource_code == "changjingpingjia"
            ) {
                srcList.add(block)
            }
        }
        bubbleSort(srcList)
        setTabRecyclerView(srcList)

        // The same image is used as placeholder while loading and as fallback on error.
        val options = RequestOptions()
                .error(R.mipmap.ic_h_perch)
                .placeholder(R.mipmap.ic_h_perch)
        for(block in blockList){
            // The click on onClick3 is attached only when a jiashicang block is present. A missing
            // image of the right size and version gives getImg's empty result.
            if (block.resource_code == "jiashicang") {
                Glide.with(requireActivity())
                    .load(getImg(block.image, "1029*255", "1.0.0"))
                    .apply(options)
                    .into(fragmentView.findViewById<ImageView>(R.id.ivBanner2))
                fragmentView.findViewById<ConstraintLayout>(R.id.onClick3).setOnClickListener {
                    getTempToken()
                }
            }
            if (block.resource_code == "quxianfuwu") {
                Glide.with(requireActivity())
                    .load(getImg(block.image, "1029*255", "1.0.0"))
                    .apply(options)
                    .into(fragmentView.findViewById<ImageView>(R.id.ivBanner1))
            }
        }
    }

    /**
     * The string emitted on the main thread is parsed as a TempTokenBean. On success, a fixed web
     * address is opened with bean.data as its token query parameter; otherwise bean.message is
     * shown as a centred toast. Any exception during parsing or navigation is printed and
     * swallowed.
     */
    fun getTempToken() {
        Observable.just("")
            .map { it }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { }
            .doFinally { }
            .subscribe {
                try {
                    val bean: TempTokenBean = GsonUtil.COMMON_GSON.gson.fromJson(
                        it,
                        TempTokenBean::class.java
                    )
                    if (bean.success) {
                        ActivityIntel.gotoWebView(
                            requireContext(),
                            "https://cockpit.example/cockpit/m/global/?token=${bean.data}",
                            "数字驾驶舱"
                        )
                    } else {
                        UIHelper.showToastAsCenter(AppBaseContext.mContext, bean.message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }

    /**
     * Returns the url of the first image matching both the display size and the version, or an
     * empty string if none matches. Example: with size 1029*255 and version 1.0.0, an image of
     * 1029*255 and version 2.0.0 is skipped.
     */
    private fun getImg(imgList: List<Image>, size: String, version: String): String {
        var resultImg = ""
        for (img in imgList) {
            if (img.displaysize == size && img.version == version) {
                resultImg = img.url
                break
            }
        }
        return resultImg
    }

    /**
     * Clicks are dispatched by resource_code, looked up from the adapter's current data at the
     * clicked position. The two login-gated entries open only when gotoLogin returns true, and
     * 12345 has no action.
     */
    private fun setTabRecyclerView(data: ArrayList<BlockData>) {
        val mAdapter = HomeClassTabAdapter(data)
        mAdapter.setOnItemClickListener { adapter, view, pos ->
            when (mAdapter.data[pos].resource_code) {
                "mingyizhitongche" -> {
                    //需要登录
                    if (ActivityIntel.gotoLogin(context = context)) {
                        ActivityIntel.gotoWebView(
                            requireContext(), StringUtil.replaceString(
                                mAdapter.data[pos].url,
                                Variable.getParameter()
                            ), "民意直通车"
                        )
                    }
                }

                "changjingpingjia" -> {
                    //需要登录
                    if (ActivityIntel.gotoLogin(context = context)) {
                        ActivityIntel.gotoAppraise(requireContext())
                    }
                }
                "12345" -> {
                }
            }
        }
        fragmentView.findViewById<RecyclerView>(R.id.ClassTabRecycler).let {
            // One span laid out horizontally, with scrolling switched off, so the row never
            // scrolls by itself.
            val manager = MyStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL)
            manager.setScrollEnabled(false)
            fragmentView.findViewById<RecyclerView>(R.id.ClassTabRecycler)
                .layoutManager = manager
        }
        // Nested scrolling is disabled so drags inside the row go to the surrounding scroll
        // container.
        fragmentView.findViewById<RecyclerView>(R.id.ClassTabRecycler).isNestedScrollingEnabled =
            false
        fragmentView.findViewById<RecyclerView>(R.id.ClassTabRecycler).adapter = mAdapter
    }

    /**
     * Called from init, refresh and network events. Each call re-attaches the title click and
     * creates a new one-shot location client. The title click opens region selection with the
     * current title text.
     */
    private fun getLocation() {

        fragmentView.findViewById<TextView>(R.id.tvTitle)
            .setOnClickListener {
                RegionSourceActivity.start(
                    fragmentView.findViewById<TextView>(R.id.tvTitle).text.toString(),
                    requireContext(),
                    null
                )
            }
        sHA1(requireContext())
        /*定位*/
        val locationListener: AMapLocationListener = AMapLocationListener { location ->

            // 解析定位结果
            if (location != null) {
                // Only error code 0 is handled; any other code leaves the title and the weather as
                // they were.
                if (location.getErrorCode() == 0) {
                    val district = location.getDistrict()
                    fragmentView.findViewById<TextView>(R.id.tvTitle)
                        .setText(district)
                    // The location's ad code is what the weather request is keyed on.
                    presenter.getWeather(location.getAdCode())
                }
            }
        }
        //初始化定位
        val mLocationClient: AMapLocationClient = AMapLocationClient(AppBaseContext.instance.application)
        //设置定位回调监听
        mLocationClient.setLocationListener(locationListener)
        //初始化定位参数
        val mLocationOption: AMapLocationClientOption = AMapLocationClientOption()
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.locationPurpose =
            AMapLocationClientOption.AMapLocationPurpose.SignIn
        mLocationOption.locationMode =
            AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置是否只定位一次,默认为false
        mLocationOption.isOnceLocation = true
        //获取最近的定位结果
        mLocationOption.isOnceLocationLatest = true
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
        //启动定位
        mLocationClient.stopLocation()
        // With isOnceLocation set, the client reports a single fix and then stops.
        mLocationClient.startLocation()
    }

    /**
     * Returns the SHA-1 of the first signing certificate as upper-case hex bytes joined by colons.
     * Example: bytes 0x0A and 0xFF give 0A:FF. A full 20-byte digest gives 59 characters. It
     * returns null when the package is not found or the algorithm is unavailable.
     */
    fun sHA1(context: Context): String? {
        try {
            val info = context.packageManager.getPackageInfo(
                context.packageName, PackageManager.GET_SIGNATURES
            )
            val cert = info.signatures[0].toByteArray()
            val md = MessageDigest.getInstance("SHA1")
            val publicKey = md.digest(cert)
            val hexString = StringBuffer()
            for (i in publicKey.indices) {
                val appendString = Integer.toHexString(0xFF and publicKey[i].toInt())
                    .uppercase(Locale.US)
                // Integer.toHexString drops leading zeros, so single-digit bytes are padded back
                // to two digits.
                if (appendString.length == 1) hexString.append("0")
                hexString.append(appendString)
                hexString.append(":")
            }
            val result = hexString.toString()
            // Drops the colon appended after the last byte.
            return result.substring(0, result.length - 1)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return null
    }

    /*消息*/
    override fun setMessage(model: ArrayList<MessageListBean>) {
        // Two identical lists are built and both prepended, each with an empty tag. Example: if a
        // vegetable list is already present, scrollLists becomes [copy, messages, vegetables]. An
        // empty model adds nothing, but the lists already present are still passed to the
        // switcher.
        var messages = arrayListOf<String>()
        var messagesCopy = arrayListOf<String>()
        for (message in model) {
            messages.add(message.message_des.toString())
            messagesCopy.add(message.message_des.toString())
        }
        if (messages.isNotEmpty()) {
            scrollLists.add(0, messages)
            scrollLists.add(0, messagesCopy)
            mTags.add(0, "")
            mTags.add(0, "")
        }
        setScrollTextView(
            fragmentView.findViewById<ScrollViewSwitcher>(R.id.vmlViewVegetables),
            scrollLists
        )
        fragmentView.findViewById<ScrollViewSwitcher>(R.id.vmlViewVegetables)
            .setOnClickListener {
                ActivityIntel.gotoMessageCenterActivity(requireContext())
            }
    }

    /**
     * tabs is filled in the same order as bean, so tab i is the title of the page holding
     * bean[i].child. The non-null assertion throws if any groupname is null.
     */
    override fun setHotitem(bean: List<Kinds>) {
        val tabs = arrayListOf<String>()
        arrayListOf<String>()
        for (kinds in bean) {
            tabs.add(kinds.groupname!!)
        }
        var hotItemsPager = fragmentView.findViewById<View>(R.id.hotitems)
            .findViewById<AutoHeightViewPager>(R.id.viewPager2)
        val tabLayout = fragmentView.findViewById<View>(R.id.hotitems)
            .findViewById<TabLayout>(R.id.tbNews2)
        // A reload replaces the pages of the last load.
        hotItemPages.clear()
        for (i in 0 until tabs.size) {
            // Each page gets its own child list and its index. HotItemsPagerAdapter.getItem
            // indexes hotItemPages, so it must hold at least bean.size entries.
            hotItemPages.add(HotItemsFragment.newInstance(bean[i].child, hotItemsPager, i))
        }
        // Each page change requests a new layout so the pager is measured again for the newly
        // selected page.
        hotItemsPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                hotItemsPager.requestLayout()
            }
        })
        // The adapter is given tabs and bean, which have the same length; its pages come from
        // hotItemPages, filled above.
        val hotItemsAdapter = HotItemsPagerAdapter(tabs, bean, parentFragmentManager)
        hotItemsPager.adapter = hotItemsAdapter
        tabLayout.setupWithViewPager(hotItemsPager)
        hotItemsAdapter.notifyDataSetChanged()
    }

    override fun setDataNewList(list: ArrayList<NewsNewBean>) {
        TODO("Not yet implemented")
    }

    override fun setBannerAndSceneList(bean: ImagesBean) {
    }

    //新闻列表
    override fun setDataList(list: ArrayList<NewsBean>) {
    }

    override fun setListInfoList(beanlist : List<ListAppInfoBean>) {
    }

    /**
     * Each line joins the goods name, the label, the average price and the unit. This method does
     * not refresh the switcher itself; the list is shown when setMessage next calls
     * setScrollTextView.
     */
    override fun setVegetables(model: ArrayList<VegetablesListBean>) {
        var vegetables: ArrayList<String> = arrayListOf<String>()
        for (vegetable in model) {
            vegetables.add(vegetable.goods_name + "今日均价：" + vegetable.avg_price + vegetable.goods_unit)
        }
        if (vegetables.isNotEmpty()) {
            scrollLists.add(0, vegetables)
            mTags.add(0, "菜篮子")
        }
    }

    override fun setVegetablesPrice(model: ArrayList<VegetablesPrice>) {
    }

    /**
     * A null jumpurl becomes an empty string, so the click handler can always pass it on.
     */
    override fun setBanner(model: BannerModel) {
        //------------banner-----------
        val bannerlist: ArrayList<Img> = arrayListOf<Img>()
        for (banner in model.data) {
            bannerlist.add(
                Img(
                    0, 0, 0, 0, banner.title, 0, 0, banner.url, "", banner.jumpurl ?: "", banner.type
                )
            )
        }
        var homebanner = HomeBannerUtil()

        homebanner.setBannerData(
            0f, bannerlist, fragmentView.findViewById<ConvenientBanner<*>>(R.id.bannerView), 10000000
        )
        homebanner.setMOnClickCallback{
            // A resourceurl containing miniprogarm03 wins over any type. Otherwise type 1 opens
            // either the WeChat mini program, for resourcename 健身, or jumpurl with the shared
            // parameters in a web view. Type 2 opens live video and type 3 opens the appointment
            // screen; any other type does nothing.
            if (it.resourceurl.indexOf("miniprogarm03") != -1){
                ActivityIntel.gotoLiveVideoActivity(requireContext())
            }  else if (it.type == 1){

                if (it.resourcename=="健身"){
                    WechatMiniUtil.onWechatMiniHealth(requireActivity())
                }else{
                    ActivityIntel.gotoWebView(
                        requireContext(),
                        StringUtil.replaceString(
                            it.jumpurl,
                            Variable.getParameter()
                        ), it.resourcename
                    )
                }

            }else if (it.type == 2){
                ActivityIntel.gotoLiveVideoActivity(requireContext())
            }else if (it.type == 3){
                ActivityIntel.gotoAppointActivity(requireContext())
            }
        }
        // Here the dots are built after the banner data is set, one per banner.
        setPageIndicator(bannerlist.size)
    }

    /**
     * Switches the news area to its empty state.
     */
    override fun setNewsBlockError() {
        setNewsBlock(false)
    }

    override fun setMetro(bean: List<Line>, line: String, isReturn: Boolean) {
        // A layout manager can belong to only one RecyclerView, so a new one is created on every
        // call.
        val linearLayoutManager = LinearLayoutManager(requireContext())
        if (line == "1") {
            metroList1.clear()
            metroList1.add(Line("首班", "末班", "站点"))
            metroList1.addAll(bean)
            fragmentView.findViewById<RecyclerView>(R.id.recyclerLine1).layoutManager =
                linearLayoutManager
            metroAdapter1 = MetroAdapter(metroList1)
            fragmentView.findViewById<RecyclerView>(R.id.recyclerLine1)
                .adapter = metroAdapter1
            fragmentView.findViewById<RecyclerView>(R.id.recyclerLine1).visibility = View.VISIBLE
            fragmentView.findViewById<RecyclerView>(R.id.recyclerLine1).isNestedScrollingEnabled =
                false
            fragmentView.findViewById<View>(R.id.metro)
                .findViewById<ImageView>(R.id.ivMetroRightImg1)
                .setImageResource(R.mipmap.ic_metro_regiht_down)
        } else if (line == "2") {
            metroList2.clear()
            metroList2.add(Line("首班", "末班", "站点"))
            metroList2.addAll(bean)
            fragmentView.findViewById<RecyclerView>(R.id.recyclerLine2).layoutManager =
                linearLayoutManager
            metroAdapter2 = MetroAdapter(metroList2)
            fragmentView.findViewById<RecyclerView>(R.id.recyclerLine2)
                .adapter = metroAdapter2
            fragmentView.findViewById<RecyclerView>(R.id.recyclerLine2).visibility = View.VISIBLE
            fragmentView.findViewById<RecyclerView>(R.id.recyclerLine2).isNestedScrollingEnabled =
                false
            fragmentView.findViewById<View>(R.id.metro)
                .findViewById<ImageView>(R.id.ivMetroRightImg3)
                .setImageResource(R.mipmap.ic_metro_regiht_down)
        } else {
            metroList3.clear()
            metroList3.add(Line("首班", "末班", "站点"))
            metroList3.addAll(bean)
            fragmentView.findViewById<RecyclerView>(R.id.recyclerLine3).layoutManager =
                linearLayoutManager
            metroAdapter3 = MetroAdapter(metroList3)
            fragmentView.findViewById<RecyclerView>(R.id.recyclerLine3)
                .adapter = metroAdapter3
            fragmentView.findViewById<RecyclerView>(R.id.recyclerLine3).visibility = View.VISIBLE
            fragmentView.findViewById<RecyclerView>(R.id.recyclerLine3).isNestedScrollingEnabled =
                false
            fragmentView.findViewById<View>(R.id.metro)
                .findViewById<ImageView>(R.id.ivMetroRightImg4)
                .setImageResource(R.mipmap.ic_metro_regiht_down)
        }
    }

    /**
     * Until a line's adapter exists, a click requests that line's stations and the response shows
     * them. Once it exists, each click toggles the list's visibility and swaps the arrow image.
     * Clicks made before the first response arrives request the line again.
     */
    private fun setMetro() {
        fragmentView.findViewById<ConstraintLayout>(R.id.oneLine)
            .setOnClickListener {
                if (metroAdapter1 == null) {
                    presenter.getMetro("1", false)
                } else {
                    if (fragmentView.findViewById<RecyclerView>(R.id.recyclerLine1).visibility == View.VISIBLE) {
                        fragmentView.findViewById<RecyclerView>(R.id.recyclerLine1).visibility =
                            View.GONE
                        fragmentView.findViewById<View>(R.id.metro)
                            .findViewById<ImageView>(R.id.ivMetroRightImg1)
                            .setImageResource(R.mipmap.ic_metro_regiht)
                    } else {
                        fragmentView.findViewById<RecyclerView>(R.id.recyclerLine1).visibility =
                            View.VISIBLE
                        fragmentView.findViewById<View>(R.id.metro)
                            .findViewById<ImageView>(R.id.ivMetroRightImg1)
                            .setImageResource(R.mipmap.ic_metro_regiht_down)
                    }
                }
            }
        fragmentView.findViewById<ConstraintLayout>(R.id.twoLine)
            .setOnClickListener {
                if (metroAdapter2 == null) {
                    presenter.getMetro("2", false)
                } else {
                    if (fragmentView.findViewById<RecyclerView>(R.id.recyclerLine2).visibility == View.VISIBLE) {
                        fragmentView.findViewById<RecyclerView>(R.id.recyclerLine2).visibility =
                            View.GONE
                        fragmentView.findViewById<View>(R.id.metro)
                            .findViewById<ImageView>(R.id.ivMetroRightImg3)
                            .setImageResource(R.mipmap.ic_metro_regiht)
                    } else {
                        fragmentView.findViewById<RecyclerView>(R.id.recyclerLine2).visibility =
                            View.VISIBLE
                        fragmentView.findViewById<View>(R.id.metro)
                            .findViewById<ImageView>(R.id.ivMetroRightImg3)
                            .setImageResource(R.mipmap.ic_metro_regiht_down)
                    }
                }
            }
        fragmentView.findViewById<ConstraintLayout>(R.id.threeLine)
            .setOnClickListener {
                if (metroAdapter3 == null) {
                    presenter.getMetro("3", false)
                } else {
                    if (fragmentView.findViewById<RecyclerView>(R.id.recyclerLine3).visibility == View.VISIBLE) {
                        fragmentView.findViewById<RecyclerView>(R.id.recyclerLine3).visibility =
                            View.GONE
                        fragmentView.findViewById<View>(R.id.metro)
                            .findViewById<ImageView>(R.id.ivMetroRightImg4)
                            .setImageResource(R.mipmap.ic_metro_regiht)
                    } else {
                        fragmentView.findViewById<RecyclerView>(R.id.recyclerLine3).visibility =
                            View.VISIBLE
                        fragmentView.findViewById<View>(R.id.metro)
                            .findViewById<ImageView>(R.id.ivMetroRightImg4)
                            .setImageResource(R.mipmap.ic_metro_regiht_down)
                    }
                }
            }
    }

    /**
     * An empty list or a null switcher does nothing. The texts are set and auto-scroll started
     * only when setAnimTime returns true.
     */
    private fun setScrollTextView(
        scrollViewSwitcher: ScrollViewSwitcher?, texts: List<ArrayList<String>>
    ) {
        if (texts.isEmpty()) {
            return
        }
        if (scrollViewSwitcher != null) {
            if (scrollViewSwitcher.setAnimTime(300) == true) {
                scrollViewSwitcher.setTextList(texts)
                scrollViewSwitcher.startAutoScroll()
            }
        }
    }

    /**
     * All these actions are delivered, but only the two logout actions change anything in
     * onReceive.
     */
    fun addReceiver() {
        val intentFilter = IntentFilter()

        intentFilter.addAction(BroadcastAction.ACTION_SETTING_CHANGED) /*设置变更*/
        intentFilter.addAction(BroadcastAction.ACTION_NETWORKTYPE_CHANGED) /*网络变更*/
        intentFilter.addAction(BroadcastAction.ACTION_COLLECTION_CHANGED) /*收藏变更*/
        intentFilter.addAction(BroadcastAction.ACTION_LOGIN) /*用户登录*/
        intentFilter.addAction(BroadcastAction.ACTION_LOGOUT) /*用户注销*/
        intentFilter.addAction(BroadcastAction.INFORM_START)
        intentFilter.addAction(BroadcastAction.INFORM_COMPLETE)
        intentFilter.addAction(BroadcastAction.ACTION_LOGOUT_APPROVE)
        receiver = object : BroadcastReceiver() {

            override fun onReceive(context: Context, intent: Intent) {


                // Both logout actions clear the cached user keys, the static token, the cookies
                // and the web storage. The approve variant then returns, while a plain logout goes
                // on to the login check below.
                if (BroadcastAction.ACTION_LOGOUT == intent.action || BroadcastAction.ACTION_LOGOUT_APPROVE == intent.action) {

                    Variable.trackId = ""

                    CacheUtils.putString(AppBaseContext.mContext, "accessToken", "")
                    NewMainActivity.token = ""
                    CacheUtils.putString(AppBaseContext.mContext, "refreshToken", "")
                    CacheUtils.putString(AppBaseContext.mContext, "userName", "") //用户名
                    CacheUtils.putString(AppBaseContext.mContext, "code", "")
                    CacheUtils.putString(AppBaseContext.mContext, "userid", "")
                    CacheUtils.putString(AppBaseContext.mContext, "telephone", "") //手机号
                    CacheUtils.putString(AppBaseContext.mContext, "trackid", "") //轨迹id
                    CacheUtils.putString(AppBaseContext.mContext, "uuid", "") //uuid
                    CacheUtils.putString(AppBaseContext.mContext, "user_head", "") //头像id
                    CacheUtils.putString(AppBaseContext.mContext, "idCard", "") //身份证

                    // createInstance has to run before the getInstance().sync call in the
                    // older-platform branch.
                    CookieSyncManager.createInstance(requireContext().applicationContext)
                    val cookieManager: CookieManager = CookieManager.getInstance()

                    // Both branches remove the session and all cookies. From Lollipop on, flush
                    // writes the change to storage; earlier versions use CookieSyncManager.sync
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cookieManager.removeSessionCookies(null)
                        cookieManager.removeAllCookie()
                        cookieManager.flush()
                    } else {
                        cookieManager.removeSessionCookies(null)
                        cookieManager.removeAllCookie()
                        CookieSyncManager.getInstance().sync()
                    }

                    //清除缓存
                    WebStorage.getInstance().deleteAllData()

                    if (BroadcastAction.ACTION_LOGOUT_APPROVE == intent.action) {

                        return
                    }
                }

                // Only a plain logout, after its clearing, asks for a login; the other registered
                // actions do not.
                if (BroadcastAction.ACTION_LOGOUT == intent.action) ActivityIntel.gotoLogin(requireContext())

            }
        }
        // The receiver is registered with LocalBroadcastManager, so it gets only broadcasts sent
        // within this app.
        LocalBroadcastManager.getInstance(AppBaseContext.instance).registerReceiver(
            receiver!!, intentFilter
        )
    }

    /**
     * Reads fragmentList live, so the page count follows that list. The non-null assertion throws
     * for a null manager, and with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page
     * reaches the resumed state.
     */
    inner class MyAdapter(fm: FragmentManager?) :
        FragmentStatePagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }
    }

    /**
     * The titles come from tab and the count from bean, while the pages come from the outer
     * hotItemPages list.
     */
    inner class HotItemsPagerAdapter(
        var tab: ArrayList<String>,
        var bean: List<Kinds>,
        fm: FragmentManager?
    ) :
        FragmentStatePagerAdapter(
            fm!!,
            BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
        override fun getItem(position: Int): Fragment {
            return hotItemPages.get(position)
        }

        /**
         * The count comes from bean, while the pages come from hotItemPages and the titles from
         * tab. All three must stay the same length.
         */
        override fun getCount(): Int {
            return bean.size
        }

        override fun getPageTitle(pos: Int): CharSequence? {
            // Throws IndexOutOfBounds if tab is shorter than bean.
            return tab[pos]
        }
    }

}
