/*
 * Runs the web-view page's news like and comment requests and reports the results to the view.
 * Every request follows the same path: a one-item Observable runs the blocking call inside map,
 * and BaseApi.getScheduler sets its threads. The success consumer then parses the JSON with the
 * shared Gson and catches parse errors, leaving the view unchanged. Request errors reach the
 * second consumer and are only printed. mView and mContext come from BasePresenter.
 */
package com.melvira.www.function.webview

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseApi
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.main.welcome.TypeRefrence
import com.melvira.www.network.BroadcastAction
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper
import io.reactivex.Observable

/**
 * WebView页面通信相关
 */
class WebViewPresenter : WebViewContract.Presenter() {

    override fun setNewsStatus(newsid: String, state: Int) {
        // The blocking execute() runs inside map, so the request happens on the threads set by
        // BaseApi.getScheduler, which also shows the network toast when the request fails.
        Observable.just("")
            .map {
                // If the response has no body, the !! throws inside map, so the error consumer
                // receives the exception and only prints it.
                RemoteApiClient.setnewslikestate(newsid, state).execute().body()!!.string()
            }
            .compose(BaseApi.getScheduler(mContext))
            .subscribe({
                try {
                    // Parses with the raw BaseHttpResponse class because only success and message
                    // are read here.
                    val bean = GsonUtil.COMMON_GSON.gson.fromJson(it, BaseHttpResponse::class.java)
                    if (bean.success) {
                        // Echoes the requested state back to the view, but only after the server
                        // reports success.
                        mView.setNewStatus(state)
                    } else {
                        UIHelper.showToastAsCenter(AppBaseContext.mContext, bean.message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, { it.printStackTrace() })
    }

    override fun getNewsStatus(newsid: String) {
        Observable.just("")
            .map {
                RemoteApiClient.getnewslikestate(newsid).execute().body()!!.string()
            }
            .compose(BaseApi.getScheduler(mContext))
            .subscribe({
                try {
                    // The anonymous TypeRefrence subclass keeps the generic argument, so Gson can
                    // read data as an Int rather than a raw value.
                    val type = object : TypeRefrence<BaseHttpResponse<Int>>() {}.type
                    val bean = GsonUtil.COMMON_GSON.gson.fromJson<BaseHttpResponse<Int>>(it, type)
                    // A 401 in code sends the local logout broadcast and skips updating the
                    // view.
                    if (bean.code == 401) {
                        LocalBroadcastManager.getInstance(AppBaseContext.instance.application).sendBroadcast(Intent(BroadcastAction.ACTION_LOGOUT_APPROVE))
                        return@subscribe
                    }
                    if (bean.success) {
                        // A response with success false changes nothing and shows no toast.
                        mView.setNewStatus(bean.data)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, { it.printStackTrace() })
    }

    override fun addComment(newsid: String, comment: String) {
        // An empty comment shows a toast and sends no request. Whitespace-only text has a nonzero
        // length, so it is still sent.
        if (comment.length == 0) {
            UIHelper.showToastAsCenter(AppBaseContext.mContext, "请添加评论内容")
            return
        }
        Observable.just("")
            .map {
                RemoteApiClient.addnewsreview(newsid, comment).execute().body()!!.string()
            }
            .compose(BaseApi.getScheduler(mContext))
            .subscribe({
                try {
                    val bean = GsonUtil.COMMON_GSON.gson.fromJson(it, BaseHttpResponse::class.java)
                    if (bean.success) {
                        // Reuses the like-state callback with the fixed value 3 to report that the
                        // comment was added.
                        mView.setNewStatus(3)
                    } else {
                        UIHelper.showToastAsCenter(AppBaseContext.mContext, bean.message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, { it.printStackTrace() })
    }

    override fun getCommentList(newsid: String, page: Int, rows: Int) {
        Observable.just("")
            .map {
                RemoteApiClient.getListnewsreview(newsid, page, rows).execute().body()!!.string()
            }
            .compose(BaseApi.getScheduler(mContext))
            .subscribe({
                try {
                    // The parsed rows are not passed to the view. Only a failed response has a
                    // visible effect, which is its message shown as a toast.
                    val bean = GsonUtil.COMMON_GSON.gson.fromJson(it, NewCommentBean::class.java)
                    if (!bean.success) {
                        UIHelper.showToastAsCenter(AppBaseContext.mContext, bean.message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, { it.printStackTrace() })
    }

}
