/*
 * Shows FunctionsBean items in a grid, using a RecyclerView inflated into this LinearLayout and a
 * FunctionsAdapter. setRecyclerView must run first: it creates the adapter, adds an optional
 * header, wires clicks and sets a GridLayoutManager. setNewDataRefresh and the data getter act on
 * that adapter afterwards. Each item click reports the item's id to the server, then passes the
 * item's app_url, or an empty string, with the item to the listener.
 */
package com.melvira.www.util.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import com.melvira.www.R
import com.melvira.www.main.home.model.FunctionsBean
import com.melvira.www.main.home.view.FunctionsAdapter
import com.melvira.www.network.api.RemoteApiClient
import com.zhy.http.okhttp.callback.StringCallback

import kotlinx.android.synthetic.main.item_recyclerview.view.*

import okhttp3.Call

class HomeTabRecyclerView : LinearLayout {
    /**
     * Read at click time, so it may be set before or after setRecyclerView; while null, clicks are
     * still reported.
     */
    private var itemClickListener: ((String?,  FunctionsBean) -> Unit)? = null
    /**
     * Null until setRecyclerView runs; each call replaces it.
     */
    private var mAdapter :FunctionsAdapter?  = null
    constructor(context: Context) : this(context, null){}
    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0
    )

    /**
     * Both shorter constructors chain here, so the layout holding recyclerView is inflated once
     * per instance.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.item_recyclerview, this, true)
    }

    /**
     * itemSize is both the column count and the span of a title or header.
     */
    fun setRecyclerView(data: ArrayList<FunctionsBean>, itemSize: Int
                        , headView: View?, @LayoutRes layoutTitle: Int = R.layout.item_options_title_layout
                        , @LayoutRes layoutBody: Int = R.layout.item_home_fun_block){
        mAdapter =  FunctionsAdapter(data,layoutTitle,layoutBody,itemSize)
        setAddHead(headView)
        if(mAdapter!=null){
            mAdapter!!.setOnItemClickListener { adapter, view, position ->
                // The adapter's current list, which setNewDataRefresh may have replaced
                val data = mAdapter!!.data
                // The JSON body is built by hand from the item's id and a fixed device_type of 1.
                addAppclickcount("{\n" +
                        "  \"appid\": \"${data[position].id}\",\n" +
                        "  \"device_type\": 1\n" +
                        "}")
                // The listener never gets a null URL: a null or empty app_url arrives as an empty
                // string.
                if(data[position].app_url.isNullOrEmpty()){
                    itemClickListener?.invoke("",data[position])
                }else{
                    itemClickListener?.invoke(data[position].app_url,data[position])
                }
            }
            (recyclerView.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
            recyclerView.adapter = mAdapter
            val manager =  GridLayoutManager(context, itemSize)
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val data = mAdapter!!.data // the current list, as for clicks
                    // With a header, adapter position 0 is the header and data indices shift by
                    // one. For example, with itemSize 4, position 0 spans 4, and position 3 reads
                    // data[2], spanning 4 if its itemType is OPTIONS_TITLE, else 1.
                    return if(headView == null){
                        if(data[position].itemType == FunctionsBean.OPTIONS_TITLE) itemSize else 1
                    }else{
                        if(position == 0){
                            itemSize//需要把header view 占据整行
                        }else{
                            if(data[position -1].itemType == FunctionsBean.OPTIONS_TITLE) itemSize else 1
                        }
                    }
                }
            }
            recyclerView.layoutManager = manager
        }
    }

    // Reports a click on the app to the server
    private fun addAppclickcount(parameter:String){
        // The request runs asynchronously, so the listener call after it does not wait for the
        // report.
        RemoteApiClient.addAppclickcount(parameter, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                Log.e("增加点击次数",response)
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {

            }
        })
    }

    fun setNewDataRefresh(list: ArrayList<FunctionsBean> ) {
        // Does nothing before setRecyclerView; afterwards clicks and spans read the new list.
        mAdapter?.setNewData(list)
    }

    private fun setAddHead(view: View?) {
        // A null view adds no header, matching the span lookup's headView == null branch.
        view?.let { mAdapter?.setHeaderView(it) }
    }

    /**
     * Throws if read before setRecyclerView, while mAdapter is still null.
     */
    val data: MutableList<FunctionsBean>
        get() {
            return  mAdapter!!.data
        }

    fun setOnItemClickListener(itemClickListener: (String?,FunctionsBean) -> Unit){
        this.itemClickListener = itemClickListener
    }
}
