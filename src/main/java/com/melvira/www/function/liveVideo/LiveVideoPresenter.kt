/*
 * Fetches one page of live videos. It builds a JSON body with the page and size as strings and
 * turns it into a call through RemoteApiClient inside an Rx chain whose scheduling
 * BaseApi.getScheduler sets. It then executes that call with a callback that parses the reply into
 * a LiveVideoBean. A successful bean goes to the view through setListVideo; otherwise the server's
 * message is toasted. mView and mContext come from the base presenter, which setView fills.
 */
package com.melvira.www.function.liveVideo

import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseApi
import com.melvira.www.network.BaseStringCallback
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper

import io.reactivex.Observable

import org.json.JSONObject

/**
 * 视频直播
 */

class LiveVideoPresenter : LiveVideoContract.Presenter(){
    override fun getListVideo(page: Int, size: Int) {
        val req = JSONObject()
        req.put("pageindex", page.toString())
        req.put("pagesize", size.toString())
        Observable.just(req.toString())
                .map { param -> RemoteApiClient.getListLiveVideo(param) }
                .compose(BaseApi.getScheduler(mContext))
                .subscribe{ call ->
                    call.execute(object : BaseStringCallback(mContext) {
                        override fun succeed(response: String?): Int {
                            val bean = GsonUtil.COMMON_GSON.gson.fromJson(response, LiveVideoBean::class.java)
                            // On failure the view receives nothing, so its list stays as it was.
                            if (bean.success) {
                                mView.setListVideo(bean)
                            } else {
                                UIHelper.showToastAsCenter(AppBaseContext.mContext, bean.message)
                            }
                            // The bean's code, turned into an Int, is handed back to
                            // BaseStringCallback.
                            return bean.code.toInt()
                        }
                    })
                }
    }

}
