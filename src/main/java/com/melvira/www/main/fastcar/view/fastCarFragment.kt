/*
 * Shows a token-protected web page inside a WebView and keeps it in step with login state and
 * network changes. onCreateView inflates the layout and shows or hides the empty overlay from the
 * current network state. onResume then fetches a temporary token on an IO thread and parses it on
 * the main thread. On success initData builds the WebView setup once, or reloads the page, and
 * subscribes to NetworkEvent. The host must forward back presses to onKeyDown, and onDestroy tears
 * down the WebView and the subscription.
 */
package com.melvira.www.main.fastcar.view

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import com.tencent.smtt.sdk.WebView
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseFragment
import com.melvira.www.event.NetworkEvent
import com.melvira.www.function.login.LoginManager
import com.melvira.www.main.home.model.TempTokenBean
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper
import com.melvira.www.util.WebViewSetting
import com.melvira.www.util.network.util.NetworkStateUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class fastCarFragment : BaseFragment() {

    /**
     * Becomes true only when initData first creates the WebViewSetting, which stops onResume from
     * fetching the token again after the page has opened.
     */
    private var isOpen: Boolean = false
    private var webViewSetting: WebViewSetting? = null
    private var token = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_fast_car, container, false)

        checkNetwork()
        return fragmentView
    }

    private fun checkNetwork() {
        // This is null when the fragment has no context, and the == true test then treats it like
        // no network and shows the empty overlay.
        val hasNetwork = context?.let { NetworkStateUtils.hasNetworkCapability(it) }

        if (hasNetwork == true) {
            fragmentView.findViewById<View>(R.id.empty).visibility = View.GONE
        } else {
            fragmentView.findViewById<View>(R.id.empty).visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // A logged-out user triggers no request, and once the page has opened, later resumes keep
        // the current page.
        if (LoginManager.isLogin() && !isOpen) {
            getTempToken()
        }
    }

    /**
     * 获取临时token
     */
    fun getTempToken() {
        // The single seed item only exists to drive map, so the blocking call below runs on the IO
        // scheduler set by subscribeOn.
        Observable.just("")
            .map {
                try {
                    // execute() is synchronous, and any failure here, including a null body
                    // hitting !!, becomes an empty string, so the stream never emits an error.
                    val body = RemoteApiClient.getTempToken().execute().body()
                    return@map body!!.string()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    return@map ""
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
            }
            .doFinally {
            }
            .subscribe(object : Consumer<String> {
                override fun accept(response: String) {
                    try {
                        // An empty string makes Gson return null, and the exception from reading
                        // success on it is caught below, so nothing is shown to the user.
                        val responseBean = GsonUtil.COMMON_GSON.gson.fromJson(response, TempTokenBean::class.java)
                        if (responseBean.success) {
                            initData("https://citycockpit.example/cockpit/m/global/?token=" + responseBean.data)
                        } else {
                            // The server's own message is shown as a centred toast, and the
                            // WebView is left untouched.
                            UIHelper.showToastAsCenter(AppBaseContext.mContext, responseBean.message)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                }
            })
    }

    private fun initData(url: String) {
        // The first call wires WebViewSetting to the layout's WebView and progress bar and hands
        // it the URL. Later calls reuse the same WebView and only load the new URL.
        if (webViewSetting == null) {
            webViewSetting = WebViewSetting(
                fragmentView.findViewById<WebView>(R.id.tvContent), fragmentView.findViewById<ProgressBar>(R.id
                    .progressBar)
            )
            webViewSetting!!.newsSetting(url, AppBaseContext.mContext!!)
            isOpen = true
        } else {
            fragmentView.findViewById<WebView>(R.id.tvContent).loadUrl(url)
        }
        // The subscription starts only after a page load has begun, so networkChange always acts
        // on a WebView that has already been set up.
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun networkChange(event: NetworkEvent) {
        // Only the values "WIFI" and "NET" count as connected. Any other value shows the empty
        // overlay and leaves the page as it is.
        if (event.networkType == "WIFI" || event.networkType == "NET") {
            fragmentView.findViewById<WebView>(R.id.tvContent).reload()
            fragmentView.findViewById<View>(R.id.empty).visibility = View.GONE
        } else {
            fragmentView.findViewById<View>(R.id.empty).visibility = View.VISIBLE
        }
    }

    /**
     * This is not an override, so the host activity must call it. It returns true when the back
     * press went to the web history and false when the host should handle it.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && view!!.findViewById<WebView>(R.id.tvContent).canGoBack()) {
            fragmentView.findViewById<WebView>(R.id.tvContent).goBack()
            return true
        }
        return false
    }



    override fun onDestroy() {
        // The WebView is destroyed before unsubscribing and before super.onDestroy runs.
        fragmentView.findViewById<WebView>(R.id.tvContent).destroy()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
