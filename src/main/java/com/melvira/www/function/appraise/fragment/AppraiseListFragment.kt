/*
 * Shows a list of rows for rating and opens the rating screen for the row tapped. onCreateView
 * inflates the layout and then calls initView, which hides the back view, sets the header text,
 * attaches this fragment to the presenter and asks for the list. The presenter answers through the
 * contract callbacks: getData builds the adapter and list, and error hides the list. A tap on an
 * item's tvAppraise child navigates to the rating screen with that row in the arguments. The other
 * two callbacks do nothing on this screen.
 */
package com.melvira.www.function.appraise.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvira.www.R
import com.melvira.www.base.BaseFragment
import com.melvira.www.function.appraise.AppraiseAdapter
import com.melvira.www.function.appraise.AppraiseContract
import com.melvira.www.function.appraise.AppraiseListBean
import com.melvira.www.function.appraise.AppraisePresenter
import com.melvira.www.main.home.model.FunctionsBean

class AppraiseListFragment : BaseFragment(), AppraiseContract.View {

    /**
     * Only getData assigns this, so reading it before the first getData throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: AppraiseAdapter
    private var presenter = AppraisePresenter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_appraiselist, container, false)
        this.setFragmentView(view)
        requireActivity().title = "场景评价"
        initView()
        // The non-null assertion throws if fragmentView is null at this point.
        return fragmentView!!
    }

    private fun initView() {
        fragmentView.findViewById<TextView>(R.id.ivBack).visibility = View.GONE
        fragmentView.findViewById<TextView>(R.id.titleName).text = "反馈"

        // setView runs first so the presenter already holds this fragment when the list request is
        // made.
        presenter.setView(this)
        presenter.setAppraiseList()
    }

    override fun getData(list: AppraiseListBean) {
        // Each getData call builds a new adapter and replaces the earlier one. The click listener
        // uses this call's list, so position indexes the same rows the adapter shows.
        mAdapter = AppraiseAdapter(list.rows)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tvAppraise -> {
                    //评价
                    val mBundle = Bundle()
                    // The "info" key must match the key GradeFragment reads. That screen casts the
                    // value to Row.
                    mBundle.putSerializable("info", list.rows[position])
                    findNavController().navigate(
                        R.id.action_appraiseListFragmen_to_appraiseFragment,
                        mBundle
                    )

                }
            }
        }
        // The adapter and layout manager are set again on every getData call.
        fragmentView.findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        fragmentView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(requireContext())

    }

    override fun setFunctionsList(bean: ArrayList<FunctionsBean>, isSuccess: Boolean) {

    }

    override fun getClientList(list: AppraiseInfoBean) {

    }

    /**
     * Only the list is hidden. Nothing here shows a message or retries the request.
     */
    override fun error() {
        fragmentView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE


    }
}
