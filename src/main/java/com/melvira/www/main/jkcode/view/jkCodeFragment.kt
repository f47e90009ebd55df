/*
 * Hosts a health code web page in a WebView, loading a fixed base URL plus
 * Variable.getParameter(), and shows an empty overlay while there is no network. onActivityCreated
 * checks connectivity, then initData finds the WebView once and loads the URL through
 * WebViewSetting. EventBus handlers act on that WebView: CLEAR wipes web storage and cache,
 * REFRESH reloads the URL, and network changes reload the page or show the overlay. onKeyDown
 * overrides nothing, so back presses reach the page history only when other code calls it.
 */
package com.melvira.www.main.jkcode.view

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.tencent.smtt.sdk.WebStorage
import com.tencent.smtt.sdk.WebView
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseFragment
import com.melvira.www.event.NetworkEvent
import com.melvira.www.main.MainActivity
import com.melvira.www.public_.Variable
import com.melvira.www.util.WebViewSetting
import com.melvira.www.util.network.util.NetworkStateUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class jkCodeFragment : BaseFragment() {

    private var isOpen = false

    private var webview : WebView? = null

     override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(R.layout.fragment_jk_code, container , false)
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        fragmentView.findViewById<TextView>(R.id.ivBack).visibility = View.GONE
        fragmentView.findViewById<TextView>(R.id.titleName).text = "昌通码"

        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        checkNetwork()

    }

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }


    private fun checkNetwork() {

        if (context?.let { NetworkStateUtils.hasNetworkCapability(it) } == true) {
            fragmentView.findViewById<View>(R.id.empty).visibility = View.GONE

        } else {
            fragmentView.findViewById<View>(R.id.empty).visibility = View.VISIBLE
        }
        // The load is attempted even when offline; the overlay only covers the page.
        initData()

    }

    private fun initData() {
        // The WebView is looked up once and kept in the field, which also lets refreshUser tell
        // whether initData has already run.
        if (null == webview){
            webview = fragmentView.findViewById(R.id.tvContent)
        }
        /**
         * 页面链接
         */
        val cTUrl = "https://portal.healthapp.example/cbgw/health-code/#/"

        // The parameter is appended directly after "#/" with no separator added, so any separator
        // must come from its value.
        val url  = cTUrl  + Variable.getParameter()

        // Requires the layout to contain tvContent and AppBaseContext.mContext to be set; either
        // being null throws here.
        WebViewSetting(webview!!, fragmentView.findViewById<ProgressBar>(R.id.progressBar)).newsSetting(url, AppBaseContext.mContext!!)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun exit(event: MainActivity.RefreshEvent) {
        // CLEAR deletes stored web data for all origins and halts the current load but does not
        // reload, so the page stays as it is until a REFRESH or network event.
        if (event.current == CLEAR) {
              // delete all the records
              WebStorage.getInstance().deleteAllData()

              if (null != webview){
                  webview!!.stopLoading()
                  // Passing true clears disk-cached files as well as the memory cache.
                  webview!!.clearCache(true)
              }
        }
    }

    /**
     * 更新用户
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshUser(event: MainActivity.RefreshEvent) {
        // The null check skips REFRESH events that arrive after registration in onCreateView but
        // before onActivityCreated has run initData.
        if (event.current == REFRESH && null != webview) {
             initData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun networkChange(event: NetworkEvent) {
        if (event.networkType != "WIFI" && event.networkType != "NET") {

            fragmentView.findViewById<View>(R.id.empty).visibility = View.VISIBLE
        } else {

            // This reloads the WebView's current page rather than rebuilding the URL, so a
            // parameter changed since the last initData is not picked up.
            fragmentView.findViewById<WebView>(R.id.tvContent).reload()
            fragmentView.findViewById<View>(R.id.empty).visibility = View.GONE
        }

    }

    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // Returns true only when the WebView had history to step back through; false leaves
            // the back key to the caller. view!! throws if this is called while the fragment has
            // no view.
            if (view!!.findViewById<WebView>(R.id.tvContent).canGoBack() ){
                fragmentView.findViewById<WebView>(R.id.tvContent).goBack()
                return true
            }
        }
        return false
    }

    override fun onDestroy() {
         fragmentView.findViewById<WebView>(R.id.tvContent).destroy()
        // Unregistering after destroy removes all handlers, so no later event reaches the
        // destroyed WebView.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

     /**
      * Same values as CtCodeFragment's constants; both fragments compare them with
      * RefreshEvent.current.
      */
     companion object{
         /**
          * 刷新页面数据
          */
           const val REFRESH = 1
         /**
          * 用户更换,清空页面数据
          */
          const val CLEAR = 2


     }
}
