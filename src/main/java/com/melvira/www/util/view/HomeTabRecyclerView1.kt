/*
 * Shows FunctionsBean items in a grid the same way as HomeTabRecyclerView. setRecyclerView builds
 * a FunctionsAdapter with an optional header, a click handler and a GridLayoutManager. The data
 * getter and onScrollY throw before setRecyclerView runs, and the refresh calls do nothing until
 * then. Span sizes here come from the adapter's header count rather than the header argument.
 * onScrollY brings a given position to the top.
 */
package com.melvira.www.util.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.melvira.www.R
import com.melvira.www.main.home.model.FunctionsBean
import com.melvira.www.main.home.view.FunctionsAdapter
import com.melvira.www.network.api.RemoteApiClient
import com.zhy.http.okhttp.callback.StringCallback

import kotlinx.android.synthetic.main.item_recyclerview.view.*

import okhttp3.Call

class HomeTabRecyclerView1 : LinearLayout {
    private var itemClickListener: ((String?, FunctionsBean) -> Unit)? = null
    /**
     * Set by setRecyclerView; click and span code fetch mAdapter!!.data each time, so a list given
     * to setNewDataRefresh is used.
     */
    private var mAdapter : FunctionsAdapter? = null
    constructor(context: Context) : this(context, null){}
    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.item_recyclerview, this, true)
    }

    fun setRecyclerView(data: ArrayList<FunctionsBean>, itemSize: Int
                    , headView: View?, @LayoutRes layoutTitle: Int = R.layout.item_options_title_layout
                    , @LayoutRes layoutBody: Int = R.layout.item_home_fun_block){
        mAdapter =  FunctionsAdapter(data,layoutTitle,layoutBody,itemSize)
        setAddHead(headView)

        // position indexes the list current at click time.
        mAdapter!!.setOnItemClickListener { adapter, view, position ->
            addAppclickcount("{\n" +
                    "  \"appid\": \"${mAdapter!!.data[position].id}\",\n" +
                    "  \"device_type\": 1\n" +
                    "}")
            // A null or empty app_url reaches the listener as an empty string.
            if(mAdapter!!.data[position].app_url.isNullOrEmpty()){
                itemClickListener?.invoke("",mAdapter!!.data[position])
            }else{
                itemClickListener?.invoke(mAdapter!!.data[position].app_url,mAdapter!!.data[position])
            }
        }

        (recyclerView.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        recyclerView.adapter = mAdapter
        val manager =  GridLayoutManager(context, itemSize)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // A header comes before the data and fills the row; a title fills the row too.
                val index = position - mAdapter!!.headerLayoutCount
                // Example: with one header and itemSize 3, position 0 gives index -1 and spans 3;
                // position 4 reads data[3], spanning 3 only for OPTIONS_TITLE.
                return if (index < 0 || mAdapter!!.data[index].itemType == FunctionsBean.OPTIONS_TITLE) itemSize else 1
            }
        }
        recyclerView.layoutManager = manager
    }

    // Reports a click on the app to the server
    private fun addAppclickcount(parameter:String){
        // Both callbacks are empty, so the server's answer and any failure are dropped.
        RemoteApiClient.addAppclickcount(parameter, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {

            }

            override fun onError(call: Call?, e: Exception?, id: Int) {

            }
        })
    }
    private fun setAddHead(view: View?) {
        view?.let { mAdapter?.setHeaderView(it) }
    }

    /**
     * The cast holds because GridLayoutManager extends LinearLayoutManager; offset 0 puts the item
     * at the top edge.
     */
    fun onScrollY(position:Int){
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(position, 0)
    }

    fun setNewDataRefresh(list: ArrayList<FunctionsBean> ) {
        mAdapter?.setNewData(list)
    }
    fun setRefresh() {
        // Rebinds all rows from the current list without replacing it, for items changed in place
        // through data.
        mAdapter?.notifyDataSetChanged()
    }
    val data: MutableList<FunctionsBean>
        get() {
            // Throws if read before setRecyclerView.
            return  mAdapter!!.data
        }

    fun setOnItemClickListener(itemClickListener: (String?,FunctionsBean) -> Unit){
        this.itemClickListener = itemClickListener
    }
}
