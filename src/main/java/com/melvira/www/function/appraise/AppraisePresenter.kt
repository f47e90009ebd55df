/*
 * Implements the appraise presenter. Each method sends a request through RemoteApiClient, parses
 * the string reply with the shared Gson instance and passes the result to mView. The scene list
 * and client appraisal replies are checked for code 401 first, which sends a local logout
 * broadcast instead of updating the view. Network errors on those two requests call mView.error
 * and show a centered toast.
 */
package com.melvira.www.function.appraise

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseHttpPageResponse
import com.melvira.www.function.appraise.fragment.AppraiseInfoBean
import com.melvira.www.main.home.model.FunctionsBean
import com.melvira.www.main.welcome.TypeRefrence
import com.melvira.www.network.BroadcastAction
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

class AppraisePresenter : AppraiseContract.Presenter() {


    override fun setAppraiseList() {

        RemoteApiClient.getScenesList("", object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {

                // The whole bean reaches the view whatever its success flag says, because only
                // code 401 is filtered out.
                var dataDto = GsonUtil.COMMON_GSON.gson.fromJson<AppraiseListBean>(response,AppraiseListBean::class.java)

                if (dataDto.code == 401) {
                    val intent = Intent(BroadcastAction.ACTION_LOGOUT)
                    // LocalBroadcastManager delivers only inside this app process, to receivers
                    // registered for ACTION_LOGOUT.
                    LocalBroadcastManager.getInstance(AppBaseContext.instance.application).sendBroadcast(intent)
                } else {
                    mView.getData(dataDto)

                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                mView.error()
                UIHelper.showToastAsCenter(AppBaseContext.mContext, "网络失败")
            }

        })
    }


    override fun getFunctions() {

        // Fixed query for the first page of at most six functions, with an empty appName,
        // devicetype 1 and userId 1.
        var json = "{\n" +
                "  \"appName\": \"\",\n" +
                "  \"devicetype\": 1,\n" +
                "  \"pageindex\": 1,\n" +
                "  \"pagesize\": 6,\n" +
                "  \"userId\": 1\n" +
                "}"
        RemoteApiClient.getFunctions(json, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                // The anonymous subclass is used so that fromJson gets the full generic type, not
                // just a class literal.
                val type = object : TypeRefrence<BaseHttpPageResponse<ArrayList<FunctionsBean>>>() {
                }.type
                // This local response shadows the String parameter of the callback.
                val response = GsonUtil.COMMON_GSON.gson.fromJson<BaseHttpPageResponse<ArrayList<FunctionsBean>>>(response, type)
                if (response.success) {
                    mView.setFunctionsList(response.rows, true)
                } else {
                    // A null message falls back to an empty toast text.
                    UIHelper.showToastAsCenter(AppBaseContext.mContext, response.message ?: "")
                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {

            }

        })

    }

    override fun setClientAppraiseRequest(pageindex: Int,appid: Int) {
        // The values are filled in by string templates and up to 10000 appraisals are asked for in
        // one page. For example, appid 5 and pageindex 1 give {  "appid": 5,  "pageindex": 1,
        // "pagesize": 10000}.
        var json = "{" +
                "  \"appid\": $appid," +
                "  \"pageindex\": $pageindex," +
                "  \"pagesize\": 10000" +
                "}"

        RemoteApiClient.getClientAppraiseList(json, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                val dataDto = GsonUtil.COMMON_GSON.gson.fromJson<AppraiseInfoBean>(response, AppraiseInfoBean::class.java)
                if (dataDto.code == 401) {
                    val intent = Intent(BroadcastAction.ACTION_LOGOUT)
                    LocalBroadcastManager.getInstance(AppBaseContext.instance.application).sendBroadcast(intent)
                    // Returning here skips the success check, so a 401 reply shows no toast.
                    return
                }
                if (dataDto.success) {
                    mView.getClientList(dataDto)
                } else {
                    UIHelper.showToastAsCenter(AppBaseContext.mContext, dataDto.message)
                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                mView.error()
                UIHelper.showToastAsCenter(AppBaseContext.mContext, "网络失败")
            }
        })
    }
}
