/*
 * Shows the plates bound to the user's account and lets them add or unbind one, up to three
 * plates. The plate list comes in through the "carNumbers" intent extra set by start and is held
 * in carCardNumbers. The same list is handed to the adapter, the unbind request and the cache.
 * Unbinding sends the remaining plates to the server and changes the local list only after a
 * successful reply. A CarCardNumbersEvent arriving on the main thread replaces the whole list,
 * which is why the activity registers with EventBus when its layout is set and unregisters in
 * onDestroy.
 */
package com.melvira.www.main.user.carCard

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseActivity
import com.melvira.www.base.BaseApi
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.network.BaseStringCallback
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper
import com.melvira.www.util.view.LicensePlateView
import com.melvira.www.util.view.MyAlertDialog

import io.reactivex.Observable

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CarCardActivity : BaseActivity(), LicensePlateView.InputListener{

    override fun inputComplete(content: String?) {
    }

    override fun deleteContent() {

    }

    override fun setContentView() {
        setContentView(R.layout.activity_carcard)
        setTopBar("车牌绑定")

        // Registration happens here, alongside setting the layout, so the subscriber is live
        // before any event can arrive; onDestroy undoes it.
        EventBus.getDefault().register(this)
    }

    override fun initPresent() {
        initView()
    }

    override fun onViewClick() {

        findViewById<Button>(R.id.Btn).setOnClickListener {

            // Three is the cap, the same count at which the add button is hidden in initView, the
            // unbind callback and the event handler.
            if (carCardNumbers.size==3){
                UIHelper.showToastAsCenter(this@CarCardActivity,"车牌绑定数额已满")
                return@setOnClickListener
            }
                // The current list is passed along so the dialog screen receives the plates
                // already bound.
                ActivityIntel.gotoCarCardDialogActivity(this@CarCardActivity,carCardNumbers)

        }
    }



    var adapter: CarCardListAdapter?=null
    var carCardNumbers=ArrayList<String>()

    fun initView(){

        carCardNumbers=intent.getStringArrayListExtra("carNumbers")
        val carnumbers=carCardNumbers
            if (carnumbers!=null){
                if (carnumbers.size==0){
                   findViewById<TextView>(R.id.tvCar).visibility=View.VISIBLE
                }
                if (carnumbers.size==3){
                    findViewById<Button>(R.id.Btn).visibility=View.GONE
                }
                // The adapter receives the list object itself, so the in-place removal after a
                // successful unbind is shown by notifyDataSetChanged without resetting the data.
                adapter= CarCardListAdapter(carnumbers)
                adapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener{
                    override fun onItemChildClick(
                        adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                        view: View,
                        position: Int
                    ) {
                        if (view.id==R.id.deleteCar)
                        MyAlertDialog(this@CarCardActivity, R.layout.dialog_answer_activity)
                            .setTitle("确定解除绑定当前车牌").setContent("").setNegativeButton("取消")
                            .onPositive(object : MyAlertDialog.OnCloseListener {
                                override fun onClick(dialog: Dialog?, confirm: Boolean) {
                                    // Join the remaining plates with commas, leaving out the one being unbound
                                    val sb=StringBuffer()
                                    // Matching is by value, not position. With ["A","B","C"] and
                                    // position 1, "B" is skipped and "A,C" is sent; any other
                                    // entry equal to "B" would be left out as well.
                                    for(item in carCardNumbers){
                                        if(item.equals(carCardNumbers[position])){

                                        }else{
                                            if(sb.isNotEmpty())
                                                sb.append(",")
                                            sb.append(item)
                                        }
                                    }

                                    // The server gets the comma-joined plates that should remain.
                                    // The unbound plate is passed separately so it can be dropped
                                    // from the local list once the call succeeds.
                                    bindingCarCard(sb.toString(),carCardNumbers[position])
                                }
                            }).setPositiveButton("确定")
                            .show()
                    }

                })

                findViewById<RecyclerView>(R.id.recyclerView).layoutManager=LinearLayoutManager(this)

                findViewById<RecyclerView>(R.id.recyclerView).adapter=adapter
            }



    }


    /**
     * The request call is built inside map and then run with a callback. The loading dialog opened
     * here is closed in both the success and error callbacks.
     */
    fun bindingCarCard(carCardStr:String,carNumber:String){
        UIHelper.showCustomLoadingDialog(this,false)

        Observable.just(carCardStr).map {
            RemoteApiClient.bindingCarCard(it)
        }.compose(BaseApi.getScheduler(this))
            .subscribe { call->
                call.execute(object : BaseStringCallback(this){
                    override fun succeed(response: String?): Int {
                        UIHelper.closeCustomLoadingProgress()
                        // The reply is read as a generic BaseHttpResponse, and only its success
                        // flag and code are used.
                        val entity  = GsonUtil.COMMON_GSON.getGson().fromJson(response, BaseHttpResponse::class.java)
                        if(entity.success){
                            if (carCardNumbers != null) {
                                // remove drops only the first entry equal to carNumber. The
                                // rebuilt string sent to the server left out every equal entry.
                                carCardNumbers?.remove(carNumber)
                            }
                            // The updated list is cached under "carList" so the stored copy
                            // matches what the screen shows.
                            CacheUtils.putArraylist(AppBaseContext.mContext, "carList",carCardNumbers)
                            adapter?.notifyDataSetChanged()

                            // Both views are recomputed after the removal. An empty list reveals
                            // the empty-state text, and dropping below three brings the add button
                            // back.
                            findViewById<TextView>(R.id.tvCar).visibility=if (carCardNumbers.size==0) View.VISIBLE else View.GONE
                            findViewById<Button>(R.id.Btn).visibility=if (carCardNumbers.size==3) View.GONE else View.VISIBLE

                        }
                        // A null code throws here.
                        return entity.code!!
                    }

                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        super.onError(call, e, id)
                        UIHelper.closeCustomLoadingProgress()
                    }
                })

            }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Carries a full replacement list. Of its fields, the handler below reads only carCardNumbers.
     */
    open class CarCardNumbersEvent {
        var carCardNumbers = ArrayList<String>()
        var current = 0
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshCarCardNumber(event: CarCardNumbersEvent) {
        carCardNumbers = event.carCardNumbers
        adapter?.setNewData(carCardNumbers)
        findViewById<Button>(R.id.Btn).visibility=if (carCardNumbers.size==3)View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvCar).visibility=if (carCardNumbers.size==0) View.VISIBLE else View.GONE

        CacheUtils.putArraylist(AppBaseContext.mContext, "carList",event.carCardNumbers)

    }




    override fun initData() {
    }


    companion object {
        fun start(
            context: Context,
            number:ArrayList<String>
        ) {
            val intent = Intent(context, CarCardActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity, such
            // as the application context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The key must match the one initView reads with getStringArrayListExtra.
            intent.putExtra("carNumbers", number)
            context.startActivity(intent)
        }
    }
}
