/*
 * Shows the price index list. When its view is created, the fragment binds itself to an
 * IndexPresenter and asks for prices, and setPriceData fills the header and list when rows arrive.
 * The header shows the first row's update time and opens an explanation dialog when tapped.
 */
package com.melvira.www.function.index.fragments.index

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvira.www.R
import com.melvira.www.base.BaseNavFragment
import com.melvira.www.util.view.MyAlertDialog
import com.melvira.www.util.view.FontSettingPopWindow

/*
    价格指数
 */
class IndexFragment : BaseNavFragment(), IndexContract.View{
    private  var presenter : IndexContract.Presenter = IndexPresenter()

    private var fontSettingPopWindow = FontSettingPopWindow()
    private var isShow = true

    override fun doCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View {
        fragmentView = inflater!!.inflate(R.layout.fragment_index, container, false)

        initView()

        return fragmentView!!;
    }

    private fun initView() {
        // The view must be set before getPrice is called, so the result can be delivered back to
        // this fragment.
        presenter.setView(this)
        presenter.getPrice()
        isShow = false
    }

    // 数据
    override fun setPriceData(bean: IndexBean) {
        // An empty result returns early, leaving the title and the list as they were.
        if(bean.isEmpty()) {
            return
        }

        fragmentView!!.findViewById<TextView>(R.id.tvIndexTitle).visibility = View.VISIBLE
        // Reading bean[0] relies on the empty check above, and only the first row's updatetime is
        // used for the header.
        fragmentView!!.findViewById<TextView>(R.id.tvIndexTitle).text = bean[0].updatetime + "期统计指数"

        // Each call builds a new adapter, which replaces any list shown before.
        val adapter = IndexAdapter(bean, R.layout.adapter_item_index)
        adapter.setOnItemClickListener { _, _, _ -> }

        fragmentView!!.findViewById<TextView>(R.id.tvIndexTitle).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                MyAlertDialog(requireContext(), R.layout.dialog_index)
                    .setNegativeButton("我知道了")
                    .show()
            }
        })


        fragmentView!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        fragmentView!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

    }

    // 错误
    override fun error() {

    }

}
