/*
 * Shows one catalog's vegetables as a horizontal bar of category tabs over a vertical list of
 * market items, with a sort popup offering the same categories. Once the presenter returns the
 * names, the first tab is selected and its list requested. Tapping a tab or a popup entry selects
 * that index and either reuses its cached list or requests it. Results arrive in
 * setFoodMarketList, which caches non-empty lists by index and rebuilds the content adapter; both
 * title and popup adapters share one category list, so selection flags set through either show in
 * both.
 */
package com.melvira.www.function.index.fragments.vegetables

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.melvira.www.R
import com.melvira.www.base.BaseFragment
import com.melvira.www.util.view.popwindow.PopWindowsAdapter
import com.melvira.www.util.view.popwindow.PopupWindowUtils

import java.util.HashMap

class VegetablePageFragment constructor(): BaseFragment(), VegetableContract.View {
    private var presenter: VegetableContract.Presenter = VegetablePresenter()
    private var rvTitleAdapter: RvTitleAdapter? = null
    /**
     * Null until the first non-empty list arrives; each fetched list replaces it with a new
     * adapter.
     */
    private var rvContentListAdapter: RvContentListAdapter? = null
    private var popupWindowUtils: PopupWindowUtils? = null
    // 按位置缓存已请求到的列表数据
    private var hashMap = HashMap<Int, FoodMarketBean>()
    /**
     * Null until the sort popup is first opened, so tab taps before then update only the title
     * bar.
     */
    private var popWindowsAdapter: PopWindowsAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_vegetablelist, container, false)
        setFragmentView(view)
        initView()
        return fragmentView
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        presenter.setView(this)
        presenter.getVegetableName(arguments?.getString("catalog"))
    }

    /**
     * 设置标题导航数据
     */
    override fun setVegetableName(bean: VegetableTypeBean) {
        // Requires at least one category, as index 0 is read unchecked; its list is requested
        // under position 0, which later keys its cache entry.
        presenter.getFoodMarketList(0, bean[0].name)
        bean[0].isSelect = true
        rvTitleAdapter = RvTitleAdapter(bean, R.layout.adapter_item_title_radio)
                ?.apply {
                    setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                            // Marks only the tapped index selected: tapping the third of 4 tabs
                            // leaves the flags false, false, true, false.
                            bean.forEachIndexed { index, _ ->
                                bean[index].isSelect = i == index
                            }
                            // Empty results are never cached, so tapping such a tab requests it
                            // again each time.
                            if (hashMap[i] == null) {
                                presenter.getFoodMarketList(i, bean[i].name)
                            } else {
                                rvContentListAdapter?.setNewData(hashMap[i])
                            }
                            // The same list instance is handed back so the adapter redraws the
                            // changed flags.
                            this@apply.setNewData(bean)
                            popWindowsAdapter?.setNewData(bean)
                        }
                    })
                }
        fragmentView.findViewById<RecyclerView>(R.id.rvContentTitle).layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        fragmentView.findViewById<RecyclerView>(R.id.rvContentTitle).adapter = rvTitleAdapter
        setPopWindows(bean)
    }

    /**
     * 设置排序按钮的弹窗
     */
    private fun setPopWindows(bean: VegetableTypeBean) {
        fragmentView.findViewById<ImageView>(R.id.IvOpenSort).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The first tap builds the popup and its adapter over the same category list,
                // anchored to tvLine; later taps just show the existing popup.
                if (popupWindowUtils == null) {
                    popupWindowUtils = PopupWindowUtils(context)
                    popWindowsAdapter = popupWindowUtils!!.setOpenSortWindow(fragmentView.findViewById<TextView>(R.id.tvLine), bean, R.layout.adapter_item_sort)
                    popWindowsAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                            bean.forEachIndexed { index, _ ->
                                bean[index].isSelect = i == index
                            }
                            if (hashMap[i] == null) {
                                presenter.getFoodMarketList(i, bean[i].name)
                            } else {
                                rvContentListAdapter?.setNewData(hashMap[i])
                            }
                            popWindowsAdapter?.setNewData(bean)
                            // setNewData returns Unit, so the scroll runs whenever rvTitleAdapter
                            // exists and brings the chosen tab into view.
                            rvTitleAdapter?.setNewData(bean)?.let {
                                fragmentView.findViewById<RecyclerView>(R.id.rvContentTitle).scrollToPosition(i)
                            }
                            // Every pick closes the popup.
                            popupWindowUtils!!.popupWindow.dismiss()
                        }
                    })
                } else {
                    PopupWindowUtils.showAsDropDown(popupWindowUtils!!.popupWindow, fragmentView.findViewById<TextView>(R.id.tvLine), 0, 0)
                }
            }
        })
    }


    override fun setVegetableType(bean: VegetableTypeBean) {

    }

    override fun setFoodMarketList(position: Int, bean: FoodMarketBean) {
        // An empty category is not cached, but it empties the list, so the tab left shows nothing
        // of its own under the new one.
        if (bean.isEmpty()) {
            rvContentListAdapter?.setNewData(bean)
            return
        }
        // Keyed by the position sent with the request, so a tab tapped again is served from here.
        hashMap[position] = bean
        // Each result gets a fresh adapter and layout manager instead of updating the old
        // adapter's data.
        rvContentListAdapter = RvContentListAdapter(bean, R.layout.adapter_item_content_radius)
        fragmentView.findViewById<RecyclerView>(R.id.rvContentList).layoutManager =
                LinearLayoutManager(requireContext())
        fragmentView.findViewById<RecyclerView>(R.id.rvContentList).adapter = rvContentListAdapter
    }

    override fun error() {

    }
}
