/*
 * Hosts the app's five-tab main screen and the background work tied to it. initData wires things
 * up: the update check, EventBus and network-monitor registration, a token check and refresh, the
 * first tab, a one-shot location request, and a check that can close the screen. The tab bar views
 * tab_1 to tab_5 map to indexes 0 to 4 of setTabSelection. Each tab fragment is created and added
 * on first use and is then only hidden or shown. The stored city and district are read when a
 * PushEvent arrives, and onStop and onResume share time and flag to time how long the app stays in
 * the background.
 */
package com.melvira.www.main

import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseFragmentActivity
import com.melvira.www.event.NetworkEvent
import com.melvira.www.event.PushEvent
import com.melvira.www.function.login.LoginManager
import com.melvira.www.function.registerlogin.RegisterLoginActivity
import com.melvira.www.function.updata.IUpdateCallbackImpl
import com.melvira.www.function.updata.InitUpdateDelegate
import com.melvira.www.function.updata.UpdateManager
import com.melvira.www.kotlinproject.home.HomeFragment
import com.melvira.www.main.feedback.FeedBackListFragment
import com.melvira.www.main.jkcode.view.jkCodeFragment
import com.melvira.www.main.news.NewsListFragment
import com.melvira.www.main.user.view.UserFragment
import com.melvira.www.network.BroadcastAction
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.public_.PublicRequest
import com.melvira.www.public_.Variable
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.DimenUtil
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.StatusBarUtil
import com.melvira.www.util.TrackIdMd5
import com.melvira.www.util.UIHelper
import com.melvira.www.util.VersionUtil
import com.melvira.www.util.network.NetworkMonitorManager
import com.melvira.www.util.network.enums.NetworkState
import com.melvira.www.util.network.interfaces.NetworkMonitor
import com.melvira.www.util.view.MyAlertDialog
import com.melvira.www.view.WeatherDialog
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Most state lives in this activity's fields and in CacheUtils keys such as accessToken, idCard
 * and fingerprint, which are cleared by writing empty strings.
 */
class NewMainActivity : BaseFragmentActivity() {

    /**
     * Time of the last back press in milliseconds; it starts at 0, so the first press always only
     * shows the toast.
     */
    private var mPressedTime: Long = 0

    /**
     * Each field stays null until its tab is first selected, and hideFragment skips the null ones.
     */
    private var homeFragment: HomeFragment? = null
    private var moreFragment: MoreFragment? = null
    private var codeFragment: jkCodeFragment? = null
    private var userFragment: UserFragment? = null
    private var newsFragment: NewsListFragment? = null
    private var feedbackFragment: FeedBackListFragment? = null

    var mutableSet: LinkedHashSet<String> = LinkedHashSet()
    private var mHandler = Handler()
    /**
     * These defaults hold until the location callback overwrites them, and pushMessage copies
     * whatever values are current.
     */
    var city: String? = "南昌市"
    var district: String? = ""

    /**
     * The token property reads and writes MainActivity.token, so both activities see one value,
     * and setToken assigns through the same setter.
     */
    companion object {
       var token: String
           get() = MainActivity.token
           set(value) { MainActivity.token = value }
       @JvmName("token") fun setToken(value: String) { token = value }
    }

    override fun setContentView() {
        setContentView(R.layout.activity_new_main)
    }

    /**
     * The device report is sent again each time the activity comes back from being stopped, but
     * only while logged in.
     */
    override fun onRestart() {
        super.onRestart()
        if (LoginManager.isLogin()){
            getWritetrackermore()
        }

    }

    override fun initPresent() {
        if (LoginManager.isLogin()){
            getWritetrackermore()
        }
    }

    /**
     * Tab views map to indexes one lower: tab_1 selects 0 and tab_5 selects 4.
     */
    override fun onViewClick() {
        findViewById<ConstraintLayout>(R.id.tab_1).setOnClickListener {
            setTabSelection(0)
        }

        findViewById<ConstraintLayout>(R.id.tab_2).setOnClickListener {
            setTabSelection(1)
        }

        findViewById<ConstraintLayout>(R.id.tab_3).setOnClickListener {
           // tab_3 is gated: when not logged in it opens the login screen; when logged in without
           // a cached idCard it opens ID approval; only otherwise does it show index 2.
           var login = LoginManager.isLogin()
            if (!login) {
                RegisterLoginActivity.start(this)
            }else{
                val idCard = CacheUtils.getString("idCard")
                if (idCard.isNullOrBlank()) {
                    ActivityIntel.gotoApproveIdCardActivity(this)
                } else {
                    setTabSelection(2)
                }
            }
        }

        findViewById<ConstraintLayout>(R.id.tab_4).setOnClickListener {
            setTabSelection(3)
        }

        findViewById<ConstraintLayout>(R.id.tab_5).setOnClickListener {
            setTabSelection(4)
        }
    }

    /**
     * The EventBus registration here pairs with the unregister in onDestroy; intentTabBtn and
     * pushMessage get no events before it runs.
     */
    override fun initData() {

        initUpdateManager()
        EventBus.getDefault().register(this)
        NetworkMonitorManager.getInstance().register(this)
        /*启动时检查并刷新token*/
        onCheckToken()
        // This refresh is requested right away, while onCheckToken may ask for another one once
        // its response says the token is still valid.
        PublicRequest.onRefreshToken(this)
        setTabSelection(0)
        getLocation()

        // When checkRootPathSU returns true, a dialog that can't be dismissed by touching outside
        // it is shown, and its only button finishes the activity.
        if (VersionUtil.checkRootPathSU()) {
            val dialog = MyAlertDialog(this, R.layout.dialog_answer_activity)
                .setTitle("您的手机已经获取Root权限，暂不提供服务")
            dialog.setContent("")
                .setPositiveButton("确定")
                .setNegativeButton("")
                .onPositive(object : MyAlertDialog.OnCloseListener {
                    override fun onClick(dialog: Dialog, confirm: Boolean) {
                        finish()
                    }
                }).show()
            dialog.setCanceledOnTouchOutside(false)
        }
    }


    /**
     * Builds a device and app snapshot, serialises it with Gson and sends it; the response and any
     * error are ignored.
     */
    fun getWritetrackermore() {
        var manufacturer = Build.MANUFACTURER//手机厂商
        var systemModel = Build.MODEL//系统型号
        var systemVersion = Build.VERSION.RELEASE
        // The three parts are joined with no separator, so "Xiaomi", "M2" and "11" become
        // "XiaomiM211".
        val phone = manufacturer + systemModel + systemVersion //手机型号
        // A track id is made once and reused by later reports for as long as Variable.trackId
        // stays non-empty.
        if (Variable.trackId.length == 0) {
            Variable.trackId = TrackIdMd5.getTrackId()
        }
        val location = UIHelper.getLocation(this)
        // When no location is known, latitude and longitude go out as empty strings. The timestamp
        // is in whole seconds, so 1700000000123 ms gives "1700000000". The screen field reads
        // width*height, for example "1080*2340".
        val appInfo =  OpenAppinfoUpdataBean(
            Variable.trackId, "1", phone,
            VersionUtil.getVersionName(AppBaseContext.mContext) + " ", manufacturer.toString(), location?.latitude ?: "",
            location?.longitude ?: "", (System.currentTimeMillis() / 1000).toString(), "",
            "android", VersionUtil.getSystemVersion().toString(), (DimenUtil.getScreenWidth().toString() + "*" + DimenUtil.getScreenHeight())
        )
        val content = GsonUtil.COMMON_GSON.getGson().toJson(appInfo)

        RemoteApiClient.getWritetrackermore(object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
            }

            override fun onResponse(response: String?, id: Int) {
            }
        }, content)
    }

    private fun initUpdateManager() {
        UpdateManager.getInstance().execute(
            this@NewMainActivity, InitUpdateDelegate(false),
            IUpdateCallbackImpl(this)
        )
    }

    /**
     * Sends the cached accessToken for validation. A response with success false logs the user out
     * locally through userInfo, and any other parsed result triggers a token refresh.
     */
    private fun onCheckToken() {
        /** 检测token失效 */
        RemoteApiClient.getCheckToken(CacheUtils.getString("accessToken"),object :StringCallback(){
            override fun onResponse(response: String?, id: Int) {

                val rsp = GsonUtil.COMMON_GSON.getGson().fromJson(response, CheckTokenResponse::class.java)




                if (rsp.success==false){
                    userInfo()
                }else{
                    PublicRequest.onRefreshToken(this@NewMainActivity)
                }

            }

            // A network failure changes nothing, so the cached login stays as it is.
            override fun onError(call: Call?, e: Exception?, id: Int) {

            }

        })
    }
    /**
     * Tells listeners in the app, through a local broadcast, that the user logged out, then blanks
     * the cached user keys and the shared token.
     */
    fun userInfo(){
        LocalBroadcastManager.getInstance(AppBaseContext.instance.application)
            .sendBroadcast(Intent(BroadcastAction.ACTION_LOGOUT_APPROVE))
        // Keys are set to "" rather than removed, so checks such as onResume's token != "" treat
        // them as absent.
        CacheUtils.putString(AppBaseContext.mContext, "idCard", "");
        CacheUtils.putString(AppBaseContext.mContext, "accessToken", "");
        token=""
        CacheUtils.putString(AppBaseContext.mContext, "refreshToken", "");
        CacheUtils.putString(AppBaseContext.mContext, "userName", "");
        CacheUtils.putString(AppBaseContext.mContext, "code", "");
        CacheUtils.putString(AppBaseContext.mContext, "userid", "");
        CacheUtils.putString(AppBaseContext.mContext, "telephone", "");
        CacheUtils.putString(AppBaseContext.mContext, "trackid", "");
        CacheUtils.putString(AppBaseContext.mContext, "uuid", "");
        CacheUtils.putString(AppBaseContext.mContext, "user_head", "");
    }

    fun setTabBtn(tabNum: Int) {

        setTabSelection(tabNum)
    }

    /**
     * Only events whose current is 1 switch tabs; all other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun intentTabBtn(tabEvent: MainActivity.TabEvent) {
        if (tabEvent.current != 1) {
            return
        }
        setTabSelection(tabEvent.current)
    }

    /**
     * Turns each network state into a NetworkEvent on the default EventBus: NONE gives "NONE",
     * WIFI gives "WIFI", CELLULAR gives "NET", and any other state posts nothing.
     */
    @NetworkMonitor
    fun onNetWorkStateChange(networkState: NetworkState) {
        when (networkState) {
            NetworkState.NONE -> {
                EventBus.getDefault().post(NetworkEvent("NONE"))
            }
            NetworkState.WIFI -> {
                EventBus.getDefault().post(NetworkEvent("WIFI"))
            }
            NetworkState.CELLULAR -> {
                EventBus.getDefault().post(NetworkEvent("NET"))
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Two presses within 2000 ms are needed to leave. A press at 10000 ms shows the toast and
     * stores 10000; a press at 11500 ms gives 1500, which is not above 2000, so the activity
     * finishes.
     */
    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()

        if (currentTime - mPressedTime > 2000) {
            UIHelper.showToastAsCenter(this, "再按一次退出程序")
            mPressedTime = currentTime
        } else {
            finish()
        }
    }

    /**
     * Hides every created tab and greys its icon and text, then creates the chosen fragment if
     * needed, shows it and highlights its icon. An index outside 0 to 4 leaves all tabs hidden.
     */
    private fun setTabSelection(index: Int) {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
         // Hiding first keeps exactly one tab visible, because the chosen fragment is shown again
         // in the same transaction.
         hideFragment(transaction)
        when (index) {
            0 -> {

                // The first selection adds the fragment to realtabcontent; later ones reuse the
                // same instance, so its state is kept while hidden.
                if (homeFragment == null) {
                    homeFragment = HomeFragment()
                    transaction.add(R.id.realtabcontent, homeFragment!!)
                }
                transaction.show(homeFragment!!)
                findViewById<ImageView>(R.id.tab1_IMG).setImageResource(R.mipmap.ic_home_sel)
                findViewById<TextView>(R.id.tab1_TEXT).setTextColor(ContextCompat.getColor(this,R.color.c_blue_40))
            }
            1 -> {
                // Indexes 1 to 3 set a dark status bar and index 4 a light one, while index 0
                // leaves whatever the last tab set.
                StatusBarUtil.setStatusBarDarkTheme(this, true)
                if (moreFragment == null) {
                    moreFragment = MoreFragment()
                    transaction.add(R.id.realtabcontent, moreFragment!!)
                }
                transaction.show(moreFragment!!)
                findViewById<ImageView>(R.id.tab2_IMG).setImageResource(R.mipmap.ic_car_sel)
                findViewById<TextView>(R.id.tab2_TEXT).setTextColor(ContextCompat.getColor(this,R.color.c_blue_40))
            }
            2 -> {
                StatusBarUtil.setStatusBarDarkTheme(this, true)
                if (codeFragment == null) {
                    codeFragment = jkCodeFragment()
                    transaction.add(R.id.realtabcontent, codeFragment!!)
                }
                transaction.show(codeFragment!!)
                findViewById<ImageView>(R.id.tab3_IMG).setImageResource(R.mipmap.ic_code_sel)
                findViewById<TextView>(R.id.tab3_TEXT).setTextColor(ContextCompat.getColor(this,R.color.c_blue_40))
            }
            3 -> {
                StatusBarUtil.setStatusBarDarkTheme(this, true)
                if (newsFragment == null) {
                    newsFragment = NewsListFragment()
                    transaction.add(R.id.realtabcontent, newsFragment!!)
                }
                transaction.show(newsFragment!!)
                findViewById<ImageView>(R.id.tab4_IMG).setImageResource(R.mipmap.ic_jkcode_sel)
                findViewById<TextView>(R.id.tab4_TEXT).setTextColor(ContextCompat.getColor(this,R.color.c_blue_40))
            }
            4 -> {
                StatusBarUtil.setStatusBarDarkTheme(this, false)
                if (userFragment == null) {
                    userFragment = UserFragment()
                    transaction.add(R.id.realtabcontent, userFragment!!)
                }
                transaction.show(userFragment!!)
                findViewById<ImageView>(R.id.tab5_IMG).setImageResource(R.mipmap.ic_user_sel)
                findViewById<TextView>(R.id.tab5_TEXT).setTextColor(ContextCompat.getColor(this,R.color.c_blue_40))
            }

        }

        // Allowing state loss lets tabs switch even after the state is saved, but that change can
        // be lost if the activity is recreated.
        transaction.commitAllowingStateLoss()
    }

    private fun hideFragment(ft: FragmentTransaction) {
        if (homeFragment != null) {
            ft.hide(homeFragment!!)

            findViewById<ImageView>(R.id.tab1_IMG).setImageResource(R.mipmap.ic_home_nor)
            findViewById<TextView>(R.id.tab1_TEXT).setTextColor(ContextCompat.getColor(this,R.color.c_99))
        }
        if (moreFragment != null) {
            ft.hide(moreFragment!!)

            findViewById<ImageView>(R.id.tab2_IMG).setImageResource(R.mipmap.ic_car_nor)
            findViewById<TextView>(R.id.tab2_TEXT).setTextColor(ContextCompat.getColor(this,R.color.c_99))
        }
        if (codeFragment != null) {
            ft.hide(codeFragment!!)

            findViewById<ImageView>(R.id.tab3_IMG).setImageResource(R.mipmap.ic_code_nor)
            findViewById<TextView>(R.id.tab3_TEXT).setTextColor(ContextCompat.getColor(this,R.color.c_99))
        }
        if (newsFragment != null) {
            ft.hide(newsFragment!!)

            findViewById<ImageView>(R.id.tab4_IMG).setImageResource(R.mipmap.ic_jkcode_nor)
            findViewById<TextView>(R.id.tab4_TEXT).setTextColor(ContextCompat.getColor(this,R.color.c_99))
        }
        if (userFragment != null) {
            ft.hide(userFragment!!)

            findViewById<ImageView>(R.id.tab5_IMG).setImageResource(R.mipmap.ic_user_nor)
            findViewById<TextView>(R.id.tab5_TEXT).setTextColor(ContextCompat.getColor(this,R.color.c_99))
        }
    }

    /**
     * onStop records when the app went to the background in time and raises flag; onResume checks
     * and clears flag.
     */
    private var time: Long = 0
    private var flag = false
    /**
     * flag is cleared before the checks, so each stay in the background is judged once. With
     * accessToken and fingerprint both set, a stop at t and a resume at t + 301000 ms is more than
     * 300000 ms, so it jumps to the empty activity.
     */
    override fun onResume() {
        super.onResume()
        isBackground(this)
        if (flag) {
            flag = false
            //页面在后台停留超过5分钟且设置了指纹时跳转
            val token =  CacheUtils.getString("accessToken")
            if (token!=""){
                var currentTime = System.currentTimeMillis()
                val fingerprint = CacheUtils.getString("fingerprint")
                if (fingerprint!=""&& currentTime - time > 5 * 60 * 1000) {
                    ActivityIntel.gotoEmptyActivity(this)
                }
            }

        }
    }

    /**
     * A stop only counts when the whole app process is no longer foreground, not when another
     * screen of the app covers this one.
     */
    override fun onStop() {
        super.onStop()
        if (isBackground(this)) {
            flag = true
            time = System.currentTimeMillis()
        }
    }

    /**
     * Finds this app's process among the running processes and reports background when its
     * importance is anything but IMPORTANCE_FOREGROUND.
     */
    fun isBackground(context: Context): Boolean {
        val activityManager = context
            .getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager
            .runningAppProcesses
        for (appProcess in appProcesses) {
            if (appProcess.processName == context.packageName) {
                return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            }
        }
        // If the process is not listed, the app counts as foreground.
        return false
    }

    /**
     * Assigned only in pushMessage, so reading it before the first push throws.
     */
    lateinit var updateRemindDialog: WeatherDialog

    /**
     * Asks AMap for a single high-accuracy fix and stores its city and district for later pushes.
     */
    private fun getLocation() {
        // A fix with error code 0 sets the real city and district, an error restores the defaults,
        // and a null location leaves both unchanged.
        val mLocationListener = AMapLocationListener { location ->
            if (null != location) {
                //解析定位结果
                if (location.errorCode == 0) {
                    district = location.district
                    city = location.city
                } else {
                    district = ""
                    city = "南昌市"
                }
            }
        }
        //初始化定位
        val mLocationClient = AMapLocationClient(AppBaseContext.instance.application)
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener)
        //初始化AMapLocationClientOption对象
        val aMapLocationClientOption = AMapLocationClientOption()
        aMapLocationClientOption.locationPurpose =
            AMapLocationClientOption.AMapLocationPurpose.SignIn
        aMapLocationClientOption.locationMode =
            AMapLocationClientOption.AMapLocationMode.Hight_Accuracy //高精度定位模式
        aMapLocationClientOption.isOnceLocationLatest =
            true
        //给定位客户端对象设置定位参数
        aMapLocationClientOption.isOnceLocation = true
        mLocationClient.setLocationOption(aMapLocationClientOption)
        // Stopping before starting makes sure the request begins from a stopped client.
        mLocationClient.stopLocation()
        //启动定位
        mLocationClient.startLocation()

    }

    /**
     * Each push builds a new WeatherDialog from the event's title and content plus the current
     * city and district, which may still be the defaults if no fix has arrived.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun pushMessage(event: PushEvent) {
        // mHandler was created on the main thread, so the dialog work runs on the main looper
        // after the current event finishes.
        mHandler.post(object :Runnable{
            override fun run() {
                updateRemindDialog = WeatherDialog.newInstance()
                updateRemindDialog.mTitle = event.title
                updateRemindDialog.mContent = event.content
                updateRemindDialog.city = city
                updateRemindDialog.district = district
                // A push may come while the screen is stopped (its state saved): the dialog is
                // committed all the same and shows when the screen starts again.
                this@NewMainActivity.supportFragmentManager.beginTransaction().add(updateRemindDialog, "weather").commitAllowingStateLoss()
            }
        })
    }

}
