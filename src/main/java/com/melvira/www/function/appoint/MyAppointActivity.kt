/*
 * Shows the user's appointment on one screen. On startup initPresent calls getYy, which builds a
 * JSON body from the cached ID card and user name, sends it through RemoteApiClient, and parses
 * the reply as AppointModel. A successful reply fills a one-item RecyclerView. A failed reply or a
 * transport error shows the empty view instead, and both paths close the loading progress.
 */
package com.melvira.www.function.appoint

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.melvira.www.R
import com.melvira.www.base.BaseActivity
import com.melvira.www.base.BaseApi
import com.melvira.www.network.BaseStringCallback
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper

import io.reactivex.Observable

import kotlinx.android.synthetic.main.activity_myappoint.*

import okhttp3.Call

import org.json.JSONObject

class MyAppointActivity:BaseActivity() {

    /**
     * Assigned only when a successful response arrives, so reading it earlier throws.
     */
    lateinit var appointAdapter: AppointAdapter
    /**
     * Inflates the layout first so that the synthetic view references used below resolve against
     * it.
     */
    override fun setContentView() {
        setContentView(R.layout.activity_myappoint)
        ivBack.setOnClickListener {
            finish()
        }
        titleName.text="我的预约"
    }

    override fun initPresent() {

        getYy()
    }

    override fun initData() {
    }

    override fun onViewClick() {

    }
    /**
     * Observable.just only carries the request body onto BaseApi's scheduler. The call is built in
     * map, executed inside subscribe, and its results arrive in the callback overrides below.
     */
    fun getYy(){
        val json= JSONObject()
        json.put("idcard", CacheUtils.getString("idCard"))
        json.put("username",CacheUtils.getString("userName"))
        Observable.just(json.toString())
            .map { RemoteApiClient.getYy(it) }
            .compose(BaseApi.getScheduler())
            .subscribe { call ->
                call.execute(object : BaseStringCallback(this) {
                    override fun succeed(response: String?): Int {
                        // The whole reply becomes one AppointModel whose data is a single
                        // AppointBean, not a list.
                        var bean=GsonUtil.COMMON_GSON.gson.fromJson(response,AppointModel::class.java)
                        // A failure (code "10003": no appointment) puts its message in a toast
                        // and the empty view. A success fills the list.
                        if (!bean.success){
                            UIHelper.showToastAsCenter(this@MyAppointActivity,bean.message)
                            emptyNet.visibility=View.VISIBLE
                            emptyNet.findViewById<TextView>(R.id.tvDes).text=bean.message
                        }else{
                            // The adapter takes a list, so the one appointment is wrapped in a
                            // one-element list. Each success builds a new adapter and layout
                            // manager.
                            val listdata = ArrayList<AppointBean>()
                            listdata.add(bean.data)
                            appointAdapter= AppointAdapter(listdata,R.layout.adapter_appoint)
                            recyclerView.layoutManager=LinearLayoutManager(this@MyAppointActivity)
                            recyclerView.adapter=appointAdapter
                            emptyNet.visibility=View.GONE
                        }

                        UIHelper.closeCustomLoadingProgress()
                       // The numeric code goes back to BaseStringCallback. toInt throws
                       // NumberFormatException if code is not a plain integer.
                       return bean.code.toInt()
                    }

                    // On a transport failure the base handling runs first, then the progress
                    // closes and the empty view shows with whatever text it already has.
                    override fun onError(call: Call?, e: Exception?, id: Int) {

                        super.onError(call, e, id)
                        UIHelper.closeCustomLoadingProgress()
                        emptyNet.visibility=View.VISIBLE
                    }
                })

            }
    }

    companion object {
        /**
         * Opens this screen from any Context, with no extras.
         */
        fun start(context : Context){
            context.startActivity(
                Intent(context, MyAppointActivity::class.java)
            )
        }
    }

}
