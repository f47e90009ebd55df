/*
 * Hosts the app's five-tab main screen and the work that runs around it. Setup starts an update
 * check, registers for bus events and network changes, checks the stored token, and builds the
 * tabs from three parallel arrays. When the user is logged in, each creation and restart reports
 * device and app info to the server. onStop records whether the whole app went to the background
 * and when. onResume reads that record and may ask for a fingerprint before the user can go on.
 */
package com.melvira.www.main

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.codersun.fingerprintcompat.AonFingerChangeCallback
import com.codersun.fingerprintcompat.FingerManager
import com.codersun.fingerprintcompat.SimpleFingerCheckCallback
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseActivity
import com.melvira.www.event.NetworkEvent
import com.melvira.www.function.login.LoginManager
import com.melvira.www.function.registerlogin.RegisterLoginActivity
import com.melvira.www.function.updata.InitAppUpdateCallback
import com.melvira.www.function.updata.InitUpdateDelegate
import com.melvira.www.function.updata.UpdateManager
import com.melvira.www.kotlinproject.home.HomeFragment
import com.melvira.www.main.feedback.FeedBackListFragment
import com.melvira.www.main.jkcode.view.jkCodeFragment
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
import com.melvira.www.util.view.MainFragmentTabHost
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Tab switching happens here, through the tab widget, bus events, and the fingerprint check that
 * runs on return from the background.
 */
class MainActivity : BaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_main)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewClick() {}

    /**
     * Sends the device report once at setup, and only for a logged-in user.
     */
    override fun initPresent() {
        if (LoginManager.isLogin()) {
            getWritetrackermore()
        }
    }

    /**
     * Reports again each time the activity restarts, so one session can send several reports.
     */
    override fun onRestart() {
        super.onRestart()
        if (LoginManager.isLogin()) {
            getWritetrackermore()
        }
    }

    override fun onPause() {
        super.onPause()

        // Keep only the last entries of the recorded app info
        val newSet = LinkedHashSet<String>()
        // Only entries whose position is at least size - 9 are kept, which leaves at most the last
        // 9. With 12 entries, positions 3 to 11 survive. With 9 or fewer, size - 9 is zero or
        // less, so every entry is kept.
        var index = 0
        val iterator = mutableSet.iterator()
        val size = mutableSet.size
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (index >= size - 9) {
                newSet.add(item)
            }
            index++
        }

        // The trimmed set is saved under "recordAppInfo" each time the activity pauses.
        CacheUtils.putlist(this, "recordAppInfo", newSet)

    }

    /**
     * Assigned in initData. setTabBtn and intentTabBtn read it, so neither may run before that.
     */
    private lateinit var mTabHost: MainFragmentTabHost
    /**
     * Insertion order matters here, because onPause keeps entries by their position in this set.
     */
    var mutableSet: LinkedHashSet<String> = LinkedHashSet()
    /**
     * Builds one app-open record, turns it to JSON, and posts it. Both callbacks are empty, so
     * neither the reply nor an error changes anything here.
     */
    fun getWritetrackermore() {
        val brand = Build.MANUFACTURER   //得到手机品牌型号
        val model = Build.MODEL
        val release = Build.VERSION.RELEASE

        // The track id is made only when it is still empty, so later reports reuse the same value.
        if (Variable.trackId.isEmpty()) {
            Variable.trackId = TrackIdMd5.getTrackId()
        }


        // If no location is available, latitude and longitude are sent as empty strings.
        var location = UIHelper.getLocation(this)
        // The device field joins brand, model and OS release with no separator. The time is in
        // whole seconds, and the screen size is written as "width*height", for example
        // "1080*2340".
        val appInfo = OpenAppinfoUpdataBean(Variable.trackId, "1",
                brand + model + release,
                VersionUtil.getVersionName(AppBaseContext.mContext) + " ",
                brand,
                location?.latitude ?: "",
                location?.longitude ?: "", (System.currentTimeMillis() / 1000).toString(), "", "android", VersionUtil.getSystemVersion().toString(),
                DimenUtil.getScreenWidth().toString() + "*" + DimenUtil.getScreenHeight())

        val json = GsonUtil.COMMON_GSON.gson.toJson(appInfo)
        val callback = object : StringCallback() {
            override fun onError(call: Call?, ex: Exception?, id: Int) {
            }

            override fun onResponse(result: String?, id: Int) {

            }
        }
        RemoteApiClient.getWritetrackermore(callback, json)

    }


    /**
     * Each tab's tag is its title string, and onKeyDown finds the current fragment by that same
     * tag.
     */
    override fun initData() {
        initUpdateManager()
        EventBus.getDefault().register(this)
        NetworkMonitorManager.getInstance().register(this)
        onCheckToken()
        PublicRequest.onRefreshToken(this)
        mTabHost = findViewById<MainFragmentTabHost>(R.id.tabhost)
        mTabHost.setup(this, supportFragmentManager, R.id.realtabcontent)
        // The fragment, icon and title arrays are read with the same index, so they must keep the
        // same length and order.
        for (i in mFragmentArray.indices) {
            val textIndicator = mTabHost.newTabSpec(getString(mTextArray[i])).setIndicator(getTabItemView(i))
            mTabHost.addTab(textIndicator, mFragmentArray[i], null)
            mTabHost.tabWidget.getChildAt(i).setBackgroundResource(R.drawable.selector_tab_background)
        }
        // Without a divider drawable, no dividers are drawn between the tab views.
        val tabWidget = mTabHost.tabWidget
        tabWidget.dividerDrawable = null
        // A listener set on a tab view replaces the tab widget's own click handling. That is why
        // each handler calls setCurrentTab itself. Tab 1 also switches the status bar to its dark
        // style.
        mTabHost.tabWidget.getChildAt(1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                StatusBarUtil.setStatusBarDarkTheme(this@MainActivity, true)
                mTabHost.setCurrentTab(1)
            }

        })
        // Tab 2 opens only for a logged-in user with a stored ID card. Otherwise the user is sent
        // to login or to ID approval, and the current tab stays as it was.
        mTabHost.tabWidget.getChildAt(2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val login = LoginManager.isLogin()
                if (!login) {
                    RegisterLoginActivity.start(this@MainActivity)
                } else {
                    val idCard = CacheUtils.getString("idCard")
                    if (idCard.isNullOrBlank()) {
                        ActivityIntel.gotoApproveIdCardActivity(this@MainActivity)
                    } else {
                        mTabHost.setCurrentTab(2)
                    }
                }
            }
        })


        // The screen always starts on the first tab.
        setTabBtn(0)
    }


    /**
     * Passes false to the update delegate and uses this activity for the update callback.
     */
    private fun initUpdateManager() {

        UpdateManager.getInstance().execute(this, InitUpdateDelegate(false), InitAppUpdateCallback(this))
    }

    /**
     * The positions in this array fix what indices 1 and 2 mean in initData: the more tab and the
     * code tab.
     */
    private val mFragmentArray = arrayOf<Class<*>>(HomeFragment::class.java, MoreFragment::class.java, jkCodeFragment::class.java, FeedBackListFragment::class.java, UserFragment::class.java)

    private val mImageArray = intArrayOf(R.drawable.tab_home_btn, R.drawable.tab_fastcar_btn, R.drawable.tab_code_btn, R.drawable.tab_jkcode_btn, R.drawable.tab_user_btn)

    private val mTextArray = intArrayOf(R.string.home, R.string.app, R.string.jkCode, R.string.message_back, R.string.user)

    /**
     * Finds the tab host again by id instead of using mTabHost, then picks the fragment whose tag
     * matches the current tab.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val list = supportFragmentManager.fragments
        val tabHost = findViewById<MainFragmentTabHost>(R.id.tabhost)
        val fragment = list.firstOrNull { it.tag == tabHost.currentTabTag }
        // The current tab's fragment; the code tab takes a key only when its page goes back.
        if (fragment is jkCodeFragment && fragment.onKeyDown(keyCode, event)) {
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Checks the stored access token with the server. A failed request changes nothing.
     */
    private fun onCheckToken() {
        val token = CacheUtils.getString("accessToken")
        RemoteApiClient.getCheckToken(token, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
            }

            override fun onResponse(response: String?, id: Int) {

                val json = GsonUtil.COMMON_GSON.gson.fromJson(response, CheckTokenResponse::class.java)
                // When the server reports the token as not valid, a logout broadcast goes out
                // inside the app. Then every cached account key and the shared token are set to
                // empty strings.
                if (!json.success) {
                    LocalBroadcastManager.getInstance(AppBaseContext.instance.application).sendBroadcast(Intent(BroadcastAction.ACTION_LOGOUT_APPROVE))
                    CacheUtils.putString(AppBaseContext.mContext, "idCard", "")
                    CacheUtils.putString(AppBaseContext.mContext, "accessToken", "")
                    MainActivity.token = ""
                    CacheUtils.putString(AppBaseContext.mContext, "refreshToken", "")
                    CacheUtils.putString(AppBaseContext.mContext, "userName", "")
                    CacheUtils.putString(AppBaseContext.mContext, "code", "")
                    CacheUtils.putString(AppBaseContext.mContext, "userid", "")
                    CacheUtils.putString(AppBaseContext.mContext, "telephone", "")
                    CacheUtils.putString(AppBaseContext.mContext, "trackid", "")
                    CacheUtils.putString(AppBaseContext.mContext, "uuid", "")
                    CacheUtils.putString(AppBaseContext.mContext, "user_head", "")
                    CacheUtils.putString(AppBaseContext.mContext, "isEnterprise", "")
                }
            }

        })
    }


    /**
     * Holds the current token in memory, shared across the app.
     */
    companion object {
        var token: String = ""
        @JvmName("token") fun setToken(value: String) { token = value }
    }

    /**
     * Needs mTabHost to be set up first.
     */
    fun setTabBtn(tabNum: Int) {
        mTabHost.currentTab = tabNum

    }

    /**
     * Delivered on the main thread. Only a value of 1 switches the tab, and any other value is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun intentTabBtn(tabEvent: TabEvent) {

        when (tabEvent.current) {
            1 -> {
                mTabHost.currentTab = tabEvent.current
            }
        }

    }

    //网络类型变化监听
    @NetworkMonitor
    fun onNetWorkStateChange(networkState: NetworkState) {
        // Each network state is passed on as a bus event named "NONE", "WIFI" or "NET", with "NET"
        // meaning cellular. Any other state posts nothing.
        when (networkState) {
            NetworkState.NONE -> {
                var netEvent = NetworkEvent("NONE")
                EventBus.getDefault().post(netEvent)
            }

            NetworkState.WIFI -> {
                var netEvent = NetworkEvent("WIFI")
                EventBus.getDefault().post(netEvent)
            }

            NetworkState.CELLULAR -> {

                var netEvent = NetworkEvent("NET")
                EventBus.getDefault().post(netEvent)
            }
            else -> {
            }
        }


    }


    /**
     * Builds one tab view from the icon and title at the same index.
     */
    private fun getTabItemView(index: Int): View {
        val view = View.inflate(this, R.layout.tab_item_view, null)
        val imageview = view.findViewById<ImageView>(R.id.imageview)
        imageview.setImageResource(mImageArray[index])

        val textview = view.findViewById<TextView>(R.id.textview)
        textview.setText(mTextArray[index])
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Holds the time of the last back press that showed the exit toast. It starts at 0, so the
     * first press never exits.
     */
    private var mPressedTime: Long = 0

    override fun onBackPressed() {

        // Two presses within 2000 ms exit. A press at 5000 ms shows the toast. A second press at
        // 6500 ms is 1500 ms later, so it finishes. A press at 7500 ms would show the toast again
        // instead.
        val mNowTime = System.currentTimeMillis()
        if (mNowTime - mPressedTime > 2000) {// 比较两次按键时间差
            UIHelper.showToastAsCenter(this, "再按一次退出程序")
            //实现Toast提示
            mPressedTime = mNowTime
        } else {// 退出程序
            finish()
        }
    }


    ///用来判断是否是后台转过来的
    private var flag: Boolean = false
    private var time: Long = 0

    /**
     * The fingerprint prompt runs only if all of these hold: onStop saw the app go to the
     * background, an access token is stored, fingerprint is turned on, more than 10 seconds have
     * passed, and the API level is at least 23.
     */
    override fun onResume() {
        super.onResume()
        isBackground(this)
        if (flag) {
            // The flag is cleared before any check, so each trip to the background can prompt at
            // most once.
            flag = false
            val token = CacheUtils.getString("accessToken")
            if (token == "") {
                return
            }
            val currentTimeMillis = System.currentTimeMillis()
            if (CacheUtils.getString("fingerprint") != "") {
                // For example, a stop at 100000 ms and a resume at 105000 ms gives 5000 ms, which
                // is not over 10000, so there is no prompt.
                if (currentTimeMillis - time > 1000 * 10) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        val checkSupport = FingerManager.checkSupport(this)
                        if (checkSupport != null) {
                            when (checkSupport) {
                                // On a device with no fingerprint support, the user sees a toast
                                // and the switchMessage switch in this layout is turned off.
                                FingerManager.SupportResult.DEVICE_UNSUPPORTED -> {
                                    Toast.makeText(this, "您的手机暂不支持生物认证功能", Toast.LENGTH_SHORT).show()//设备不支持
                                    val switch = findViewById<Switch>(R.id.switchMessage)
                                    switch.isChecked = false
                                }
                                FingerManager.SupportResult.SUPPORT -> {
                                    // 指纹验证
                                    FingerManager.build()
                                            .setApplication(application)
                                            .setTitle("指纹验证")
                                            .setDes("请按下指纹")
                                            .setNegativeText("取消")
                                            .setFingerCheckCallback(object : SimpleFingerCheckCallback() {
                                                // A successful check stores "1" under "fingerprint".
                                                override fun onSucceed() {
                                                    CacheUtils.putString(AppBaseContext.mContext, "fingerprint", "1")
                                                }

                                                // An error or a cancel closes this activity.
                                                override fun onError(error: String) {
                                                    finish()
                                                }

                                                override fun onCancel() {
                                                    finish()
                                                }
                                            })
                                            .setFingerChangeCallback(object : AonFingerChangeCallback() {
                                                // If the enrolled fingerprints change, the setting
                                                // is cleared, and later resumes do not prompt.
                                                override fun onFingerDataChange() {
                                                    CacheUtils.putString(AppBaseContext.mContext, "fingerprint", "")

                                                }
                                            })
                                            .create()
                                            .startListener(this)
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Arms the resume check only when the whole app process has left the foreground, not when
     * another screen of the app covers this one.
     */
    override fun onStop() {
        super.onStop()
        if (isBackground(this)) {
            flag = true
            time = System.currentTimeMillis()
        }
    }

    /**
     * Finds this app's process by package name and checks whether its importance is anything other
     * than foreground. If the process is not listed, it returns false.
     */
    fun isBackground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager.runningAppProcesses
        for (appProcess in appProcesses) {
            if (appProcess.processName == context.packageName) {
                return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            }
        }
        return false
    }

    /**
     * The bus event that intentTabBtn reads.
     */
    class TabEvent {
        var current = 0
    }

    /**
     * An event that carries a number in current.
     */
    class RefreshEvent {
        var current = 0
        @JvmName("current") fun setCurrent(value: Int) { current = value }
    }


}
