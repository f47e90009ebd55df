/*
 * Shows the code screen's user name and requests its code data from the server, swapping in a
 * network-error image with a toast when the request fails. The view is inflated in onCreateView,
 * then onActivityCreated replaces the title text with the cached user name. Within this class,
 * requests start only from EventBus handlers: a RefreshEvent carrying REFRESH or a NetworkEvent
 * reporting WIFI or NET calls getCtCode. getCtCode's callback then updates the same inflated view.
 */
package com.melvira.www.main.jkcode.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseFragment
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.event.NetworkEvent
import com.melvira.www.function.regionsource.RegionSourceBean
import com.melvira.www.main.MainActivity
import com.melvira.www.main.welcome.TypeRefrence
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.StatusBarUtil
import com.melvira.www.util.UIHelper
import com.melvira.www.util.network.util.NetworkStateUtils
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CtCodeFragment : BaseFragment() {

    private var isOpen = false

     override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(R.layout.fragment_ctcode, container , false)
        // Paired with the unregister in onDestroy. The three @Subscribe handlers below receive
        // events only between these two calls. A recreated view finds the fragment registered.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // Placeholder title only; onActivityCreated runs after this and overwrites it.
        fragmentView.findViewById<TextView>(R.id.tv_userName).text = "南昌昌通码"
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        checkNetwork()
        // This runs after onCreateView, so fragmentView is already inflated, and the cached
        // "userName" value replaces the fixed title set there.
        fragmentView.findViewById<TextView>(R.id.tv_userName).text = CacheUtils.getString("userName") + ""
    }

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }




    override fun onResume() {
        super.onResume()

        StatusBarUtil.setStatusBarDarkTheme(requireActivity(), true)
    }

    private fun checkNetwork() {

        if (context?.let { NetworkStateUtils.hasNetworkCapability(it) } == true) {

        } else {

        }
        // initData runs whether or not the capability check above succeeds.
        initData()

    }

    private fun initData() {

    }

    /**
     * EventBus calls both this and refreshUser for every RefreshEvent, and each compares
     * event.current with its own constant, so a REFRESH event triggers only refreshUser's request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun exit(event: MainActivity.RefreshEvent) {
        if (event.current == CLEAR) {
        }
    }

    /**
     * 更新用户
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshUser(event: MainActivity.RefreshEvent) {
        if (event.current == REFRESH) {
             getCtCode()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun networkChange(event: NetworkEvent) {
        // Only the "WIFI" and "NET" types start a new request; any other networkType value leaves
        // the current image as it is.
        if (event.networkType == "WIFI" || event.networkType == "NET") {

            getCtCode()
        }
    }


    /**
     * 请求昌通码数据,失败时显示网络错误图片
     */
    fun getCtCode() {
        // The request is asynchronous, and both callback methods write to fragmentView, so it must
        // already be inflated when getCtCode is called.
        RemoteApiClient.getCtCode(object : StringCallback(){
            override fun onResponse(response: String?, id: Int) {

                //解析返回数据
                val type = object : TypeRefrence<BaseHttpResponse<ArrayList<RegionSourceBean>>>() {

                }.type

                // The type token passes the full generic type to Gson so data parses as
                // ArrayList<RegionSourceBean>, but only success, code and message are read below.
                val result = GsonUtil.COMMON_GSON.gson.fromJson<BaseHttpResponse<*>>(response, type)
                // The error image and toast appear only when success is false and code is not
                // 200. A successful response leaves the screen unchanged.
                if (!result.success) {
                    // For example, success=false with code=500 shows the error image and the
                    // server's message, while success=false with code=200 changes nothing.
                    if (result.code != 200) {
                        fragmentView.findViewById<ImageView>(R.id.iv_ctImg).setImageResource(R.mipmap.ic_network_bad)
                        // A null message is shown as an empty toast.
                        UIHelper.showToastAsCenter(AppBaseContext.mContext, result.message ?: "")
                    }
                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {

                // Requests with no usable response end here and always get the error image and a
                // fixed message, whatever the server reports.
                fragmentView.findViewById<ImageView>(R.id.iv_ctImg).setImageResource(R.mipmap.ic_network_bad)
                UIHelper.showToastAsCenter(AppBaseContext.mContext, "服务器出错,请检查网络")
            }

        })

    }


    override fun onDestroy() {

        // Unregistering before super removes all three handlers, so no later event starts a
        // request or touches the view.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

     /**
      * Both handlers compare event.current with these values, so they must match the values the
      * sender puts in RefreshEvent.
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
