/*
 * Fetches the area list over HTTP and hands it to the attached view, so setView must run before
 * getListArea. The response string is parsed with Gson into a BaseHttpResponse wrapping a list of
 * RegionSourceBean. On success the list goes to setDataList; otherwise the server message, or
 * empty text, is shown as a centred toast. A request error shows a fixed toast and leaves the view
 * unchanged.
 */
package com.melvira.www.function.regionsource

import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.main.welcome.TypeRefrence
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call

class RegionSourcePresenter:RegionSourceContract.Presenter(){
    override fun getListArea() {
        RemoteApiClient.getListArea(object :StringCallback(){
            override fun onError(call: Call?, e: Exception?, id: Int) {
                UIHelper.showToastAsCenter(AppBaseContext.mContext, "服务器出错,请检查网络")
            }

            override fun onResponse(response: String?, id: Int) {
                // The anonymous subclass provides the full generic type, list element type
                // included, for Gson to parse into.
                val type = object : TypeRefrence<BaseHttpResponse<ArrayList<RegionSourceBean>>>() {}.type
                val result: BaseHttpResponse<ArrayList<RegionSourceBean>> = GsonUtil.COMMON_GSON.gson.fromJson(response, type)
                if (result.success) {
                    mView.setDataList(result.data)
                } else {
                    UIHelper.showToastAsCenter(AppBaseContext.mContext, result.message?:"")
                }
            }
        })
    }

}
