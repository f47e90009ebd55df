/*
 * Shows a list of Child entries inside one page of an AutoHeightViewPager. newInstance stores the
 * children in arguments, and onCreateView inflates the page. initView then appends one inflated
 * row per child and hands the page view to the pager. Each row's button opens a web view for that
 * child. arguments must be set before onCreateView runs, since initView reads them there.
 */
package com.melvira.www.main.home.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseFragment
import com.melvira.www.main.home.model.Child
import com.melvira.www.public_.Variable
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.StringUtil
import com.melvira.www.util.view.AutoHeightViewPager

import java.util.ArrayList

class HotItemsFragment() : BaseFragment() {

    private var childs = arrayListOf<Child>()
    var mViewPager: AutoHeightViewPager? = null
    /**
     * Null when the fragment is built through the no-argument constructor, e.g. on system
     * recreation; mViewPager is then null too, so the pager call is skipped and the page falls
     * back to 0.
     */
    var mPage:Int? = null

    constructor(viewPager: AutoHeightViewPager?, page: Int) : this() {
        mViewPager = viewPager
        mPage = page
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(R.layout.fragment_hotitem, container, false)
        initView()
        return  fragmentView
    }

    /**
     * 初始化视图以及控件item
     */
    @SuppressLint("SuspiciousIndentation")
    fun initView() {
        childs = arguments?.getSerializable("childs") as ArrayList<Child>
        for (child in childs){
            fragmentView.findViewById<LinearLayout>(R.id.Llayout).addView(addView(child))
        }
        mViewPager?.setViewForPosition(fragmentView,mPage ?: 0)
    }

    @SuppressLint("SuspiciousIndentation")
    private fun addView(child: Child): View {
        // Inflating with a null parent drops the row root's layout parameters, so addView gives it
        // the LinearLayout's default ones.
        val view = LayoutInflater.from(this.requireContext())
            .inflate(R.layout.item_hotitem, null)
        val options = RequestOptions()
        view.findViewById<TextView>(R.id.tvName).text = child.app_name
        // Loading with the application context ties the request to the app's lifetime, not to this
        // fragment's.
        Glide.with(AppBaseContext.instance.application).load(child.imgpath).apply(options)
            .into(view.findViewById<ImageView>(R.id.ivHotImg))
        view.findViewById<TextView>(R.id.tvBtn).setOnClickListener {
            ActivityIntel.gotoWebView(
                this.requireContext(),
                StringUtil.replaceString(child.app_url, Variable.getParameter()),
                child.app_name.toString()
            )

        }
        return view
    }



    companion object {
        fun newInstance(childs: List<Child>, viewPager: AutoHeightViewPager?, mPage:Int) =
            HotItemsFragment(viewPager,mPage).apply {
                arguments = Bundle().apply {
                    putParcelableArrayList("childs", childs as ArrayList<out Parcelable>)
                }
            }
    }

}
