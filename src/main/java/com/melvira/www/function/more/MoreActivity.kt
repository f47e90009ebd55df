/*
 * Shows every function grouped under headers, with the most recently opened apps placed at the
 * head of the list. initData fetches the hot list, and on success getAppList fetches the grouped
 * list, flattens it into allList and calls recordAppInfo to put the recent apps first. Clicked app
 * ids live in mutableSet in click order. onPause saves the last nine of them to the cache, and
 * onResume reloads them and rebuilds the head on every resume after the first.
 */
package com.melvira.www.function.more

import android.content.Context
import android.content.Intent

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.smtt.sdk.WebView
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseActivity
import com.melvira.www.main.home.model.FunctionsBean
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.StringUtil
import com.melvira.www.util.UIHelper
import com.melvira.www.public_.Variable
import com.zhy.http.okhttp.callback.StringCallback

import java.util.Collections

import kotlinx.android.synthetic.main.activity_more.*

import okhttp3.Call

class MoreActivity : BaseActivity() {

    /**
     * Stays null until the grouped list arrives, and until then recordAppInfo does nothing.
     */
    var appinfolist: AppInfoGroupData? = null
    var allList = ArrayList<FunctionsBean>() //所有功能
    /**
     * Rebuilt from scratch on every recordAppInfo call.
     */
    private var latelyList = ArrayList<FunctionsBean>() //最近使用，用于头部加载


    override fun setContentView() {
        setContentView(R.layout.activity_more)
        WebView(this)
    }

    override fun initPresent() {

    }

    override fun initData() {
        titleName.text = "全部"
        getHotAppList()
    }

    override fun onViewClick() {
        ivBack.setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        // Reloading here brings in the ids saved by onPause. On the first resume the list is still
        // loading, and getAppList calls recordAppInfo itself when it arrives.
        getRecordAppInfo()
        if (isResume) {
            recordAppInfo(appinfolist)
        }
        isResume = true
    }

    private var isResume = false

    override fun onPause() {
        super.onPause()
        // Keeps only the last nine ids in order, which are the nine most recently clicked. With 12
        // ids, indices 3 to 11 are kept.
        var recordTemp = linkedSetOf<String>()
        for (entry in mutableSet.withIndex()) {
            if (entry.index >= mutableSet.size - 9) {
                recordTemp.add(entry.value)
            }
        }
        CacheUtils.putlist(this, "recordAppInfo", recordTemp);
    }

    /**
     * Ids as strings in click order, so the last entry is the newest click.
     */
    var mutableSet = linkedSetOf<String>()

    private fun getRecordAppInfo() {
        var json = CacheUtils.getString("recordAppInfo")
        var listtype = object : TypeToken<LinkedHashSet<String>>() {
        }.type
        // An empty cached string leaves the current set unchanged. Otherwise the cached set
        // replaces it.
        if (json.count() > 0) {
            mutableSet = Gson().fromJson(json, listtype)
        }
    }

    /**
     * 点击过的功能
     */
    fun recordAppInfo(appinfolist: AppInfoGroupData?) {
        if (appinfolist != null) {
            latelyList.clear()
            // A copy of the ids, so reversing it to get newest first leaves mutableSet in click
            // order.
            val ids: List<String> = mutableSet.toList()
            // Leaves allList untouched when nothing has been clicked yet.
            if (ids.isEmpty()) return
            Collections.reverse(ids)
            // The clicked apps, newest first, as the groups list them.
            val apps = appinfolist.data.flatMap { it.appinfolist }
            // Ids with no matching app are skipped. If an id appears in several groups, the first
            // match is used.
            for (id in ids) apps.firstOrNull { it.id.toString() == id }?.let { latelyList.add(it) }

            // Removes up to 10 leading entries, the recent apps put there before. Once the head is
            // the first group's title, every later pass leaves it, so removal stops there.
            for (i in 0..9) {
                if (allList[0].type != FunctionsBean.OPTIONS_TITLE) allList.removeAt(0)
            }
            allList.addAll(0, latelyList)
            tabRecycler.setNewDataRefresh(allList)
        }
    }


    private fun getAppList(hotlist: ArrayList<FunctionsBean>) {
        RemoteApiClient.getListappinfogroup(object : StringCallback() {

            override fun onError(call: Call?, e: Exception?, id: Int) {
                UIHelper.showToastAsCenter(AppBaseContext.mContext, "服务器失败")

            }

            override fun onResponse(response: String?, id: Int) {
                appinfolist = GsonUtil.COMMON_GSON.gson.fromJson(response, AppInfoGroupData::class.java)

                // When the response reports failure, the server's own message is shown instead.
                if (appinfolist!!.success) {
                    var tempList = arrayListOf<FunctionsBean>()
                    for (i in appinfolist!!.data) {
                        // A header entry carrying the group name goes before each group's apps.
                        tempList.add(FunctionsBean("", "", 1, i.groupname, "", 0, "", "", 0, "", 0.0, 1))
                        for (j in 0 until i.appinfolist.size) {
                            tempList.add(i.appinfolist[j])
                        }
                    }
                    // Appended after anything already in allList. recordAppInfo then puts the
                    // recent apps in front.
                    allList.addAll(tempList)
                    recordAppInfo(appinfolist)

                    tabRecycler.setRecyclerView(allList, 2, null, layoutBody = R.layout.item_app)
                    tabRecycler.setOnItemClickListener { item, appdata ->
                    if (appdata.app_name == "南昌天气" || appdata.app_name == "找车位" || appdata.app_name == "体育场馆" || (ActivityIntel.gotoLogin(this@MoreActivity) && "" != item)) {
                        ActivityIntel.gotoWebView(this@MoreActivity, StringUtil.replaceString(
                                    item, Variable.getParameter("appid=" + appdata.id + "&")), appdata.app_name, "share", appdata.id)
                        // Removing and then re-adding moves the id to the end, marking it the
                        // newest click. The head of the list picks this up on the next resume.
                        mutableSet.remove(appdata.id.toString())
                        mutableSet.add(appdata.id.toString())
                    }
                }
            }
            else {UIHelper.showToastAsCenter(AppBaseContext.mContext, appinfolist!!.message) }
        }

    })
    }

    private fun getHotAppList() {
        RemoteApiClient.getListappinfoHot(object : StringCallback() {

            override fun onError(call: Call?, e: Exception?, id: Int) {
                UIHelper.showToastAsCenter(AppBaseContext.mContext, "服务器失败")

            }

            override fun onResponse(response: String?, id: Int) {
                var hotData = GsonUtil.COMMON_GSON.gson.fromJson(response, AppInfoHotData::class.java)

                // The grouped list is only requested after the hot list succeeds.
                if (hotData!!.success) {
                    getAppList(hotData.data)
                } else {UIHelper.showToastAsCenter(AppBaseContext.mContext, hotData.message)}
            }
        })
    }

    companion object{
        fun start(context: Context) {
            // Opens this screen from any context.
            context.startActivity(Intent(context, MoreActivity::class.java))
        }
    }
}
