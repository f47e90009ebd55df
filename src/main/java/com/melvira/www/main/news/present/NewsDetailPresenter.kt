/*
 * Loads one news article through RemoteApiClient and passes the parsed result to the presenter's
 * view once the response arrives.
 */
package com.melvira.www.main.news.present

import com.melvira.www.main.home.model.NewsDetailResponse
import com.melvira.www.main.news.contract.NewsDetailContract
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.GsonUtil
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call

class NewsDetailPresenter : NewsDetailContract.Presenter() {
    override fun getNewsDetail(manuscriptId: String, channelId: String) {
        RemoteApiClient.getNewsDetail(object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {}

            override fun onResponse(response: String?, id: Int) {
                // The raw JSON string is parsed with the shared Gson instance into
                // NewsDetailResponse, and only its data field reaches the view; onError above is
                // empty, so a failed request never calls the view.
                val detailResponse = GsonUtil.COMMON_GSON.gson.fromJson(response, NewsDetailResponse::class.java)
                mView.setNewsDetail(detailResponse.data)
            }
        }, manuscriptId, channelId)
    }

}
