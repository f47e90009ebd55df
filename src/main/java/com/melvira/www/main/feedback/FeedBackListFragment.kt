/*
 * Lists the functions returned by AppraisePresenter and opens the feedback screen for the chosen
 * one. initView attaches the fragment to the presenter as its view and asks for the functions. The
 * presenter answers through setFunctionsList, or through error on failure. Each list result builds
 * a new adapter whose feedback button passes the whole list, as picker options, to the feedback
 * activity. Network reconnect events repeat the request. getData and getClientList have empty
 * bodies here.
 */
package com.melvira.www.main.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvira.www.R
import com.melvira.www.base.BaseFragment
import com.melvira.www.event.NetworkEvent
import com.melvira.www.function.appraise.AppraiseContract
import com.melvira.www.function.appraise.AppraiseListBean
import com.melvira.www.function.appraise.AppraisePresenter
import com.melvira.www.function.appraise.fragment.AppraiseInfoBean
import com.melvira.www.function.appraise.fragment.adapter.FeedBackInfoAdapter
import com.melvira.www.main.home.model.FunctionsBean
import com.melvira.www.util.ActivityIntel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FeedBackListFragment : BaseFragment(),AppraiseContract.View {
    override fun getData(list: AppraiseListBean) {

    }

    private lateinit var mAdapter: FeedBackInfoAdapter

    private var presenter: AppraisePresenter = AppraisePresenter()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_feedback, container, false)
        // Registered here and unregistered in onDestroy, so network events arrive for the whole
        // fragment lifetime. A tab host recreates the view of a fragment that stays registered.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        initView()
        return fragmentView
    }




    private fun initView() {
        fragmentView.findViewById<TextView>(R.id.ivBack).visibility = View.GONE
        fragmentView.findViewById<TextView>(R.id.titleName).text = "反馈"
        // setView has to come before getFunctions, so the presenter has a view to deliver the
        // result or the error to.
        presenter.setView(this)
        presenter.getFunctions()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun networkChange(event: NetworkEvent) {
        if (event.networkType == "WIFI" || event.networkType == "NET") {
            // Each reconnect requests the list again, and setFunctionsList then replaces the
            // adapter with a fresh one instead of updating the old one.
            presenter.getFunctions()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    override fun setFunctionsList(bean: ArrayList<FunctionsBean>, isSuccess: Boolean) {
        mAdapter = FeedBackInfoAdapter(bean)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tvFeedBack) {

                // Each function becomes an option holding its app_name, its running index and its
                // id. For a list [A, B, C] the indices are 0, 1 and 2, which match the adapter
                // positions, so the clicked position picks the same function in the picker.
                val options: ArrayList<OptionsPickerInfo> = ArrayList()
                var index = 0
                bean.forEach {
                    options.add(OptionsPickerInfo(it.app_name, index,it.id))
                    index++
                }
                // The full options list goes to the activity along with the clicked position, so
                // the user can still switch to another function there.
                ActivityIntel.gotoFeedBackActivity(requireContext(), options, position)
            }
        }
        // The layout manager is set again on every result, together with the new adapter.
        fragmentView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireContext())
        fragmentView.findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    override fun error() {
        // On failure the whole list is hidden instead of being emptied.
        fragmentView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
    }

    override fun getClientList(bean: AppraiseInfoBean) {
    }
}
