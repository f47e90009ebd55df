/*
 * Shows one catalog's vegetables as a plain vertical list. onCreateView inflates the layout and
 * stores it as the fragment view. It then registers the fragment with the presenter and asks for
 * the names under the "catalog" argument. The presenter answers through setVegetableName, which
 * builds the adapter; the other View callbacks do nothing here.
 */
package com.melvira.www.function.index.fragments.vegetables

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvira.www.R
import com.melvira.www.base.BaseFragment
import com.melvira.www.util.view.popwindow.PopupWindowUtils

import java.util.HashMap

class VegetableListFragment  constructor(): BaseFragment(), VegetableContract.View {
    private val presenter: VegetableContract.Presenter = VegetablePresenter()
    private val hashMap = HashMap<Int, FoodMarketBean>()
    private var vegetableListAdapter: VegetableListAdapter? = null
    private var popupWindowUtils: PopupWindowUtils? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_vegetable_list, container, false)
        // Stored before initView so that setVegetableName can reach fragmentView even if the
        // presenter answers during the request.
        setFragmentView(view)
        initView()
        return fragmentView
    }

    private fun initView() {
        presenter.setView(this)
        // Without arguments the catalog is null and is passed on as null.
        presenter.getVegetableName(arguments?.getString("catalog"))
    }
    override fun setVegetableName(bean: VegetableTypeBean) {
        // An empty result returns early, so the list keeps whatever adapter it had, or none.
        if(bean.isEmpty()) return
        vegetableListAdapter = VegetableListAdapter(bean, R.layout.adapter_item_content_radius)
        fragmentView.findViewById<RecyclerView>(R.id.rvContentList).layoutManager =
            LinearLayoutManager(requireContext())
        fragmentView.findViewById<RecyclerView>(R.id.rvContentList).adapter = vegetableListAdapter

    }

    override fun setVegetableType(bean: VegetableTypeBean) {

    }

    override fun setFoodMarketList(position: Int, bean: FoodMarketBean) {

    }

    override fun error() {

    }
}
