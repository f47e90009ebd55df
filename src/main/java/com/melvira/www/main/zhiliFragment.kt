/*
 * Shows a three-tab screen where tapping a tab highlights it, resets the other two tabs' styling
 * and makes only its matching content pane visible. onCreateView inflates the layout into
 * fragmentView, then initView wires one click listener per tab, and each listener calls the two
 * styling helpers and the two visibility helpers. Views are looked up again by id on every click
 * rather than cached. No tab is selected in code at start, so the first look comes from the
 * layout.
 */
package com.melvira.www.main

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.melvira.www.R
import com.melvira.www.base.BaseFragment

class zhiliFragment : BaseFragment() {

    private var token: String = ""

    /**
     * 创建并初始化 Fragment 的视图
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false so the view isn't added to container here; the fragment manager
        // attaches the returned view.
        // fragmentView must be assigned before initView, which reads it to find the tabs and
        // panes.
        fragmentView = inflater.inflate(R.layout.fragment_zhili, container, false)
        initView()
        return fragmentView
    }

    /**
     * Each listener sets all three tabs and all three panes because it does not track which tab
     * was selected before, so the result is the same whatever the previous selection was.
     */
    private fun initView() {
        fragmentView.findViewById<TextView>(R.id.tab_1).setOnClickListener {
            setTabBackgroundSelector(fragmentView.findViewById(R.id.tab_1))
            setTabBackground(fragmentView.findViewById(R.id.tab_2))
            setTabBackground(fragmentView.findViewById(R.id.tab_3))

            setVisible(fragmentView.findViewById<ConstraintLayout>(R.id.tab_content_1))
            setGone(fragmentView.findViewById<ConstraintLayout>(R.id.tab_content_2))
            setGone(fragmentView.findViewById<ConstraintLayout>(R.id.tab_content_3))
        }
        fragmentView.findViewById<TextView>(R.id.tab_2).setOnClickListener {
            setTabBackgroundSelector(fragmentView.findViewById(R.id.tab_2))
            setTabBackground(fragmentView.findViewById(R.id.tab_1))
            setTabBackground(fragmentView.findViewById(R.id.tab_3))

            setVisible(fragmentView.findViewById<ConstraintLayout>(R.id.tab_content_2))
            setGone(fragmentView.findViewById<ConstraintLayout>(R.id.tab_content_1))
            setGone(fragmentView.findViewById<ConstraintLayout>(R.id.tab_content_3))
        }
        fragmentView.findViewById<TextView>(R.id.tab_3).setOnClickListener {
            setTabBackgroundSelector(fragmentView.findViewById(R.id.tab_3))
            setTabBackground(fragmentView.findViewById(R.id.tab_1))
            setTabBackground(fragmentView.findViewById(R.id.tab_2))

            setVisible(fragmentView.findViewById<ConstraintLayout>(R.id.tab_content_3))
            setGone(fragmentView.findViewById<ConstraintLayout>(R.id.tab_content_1))
            setGone(fragmentView.findViewById<ConstraintLayout>(R.id.tab_content_2))
        }
    }

    // 选中背景
    private fun setTabBackgroundSelector(view: TextView) {
        // White text goes with the blue rounded drawable, and setTabBackground undoes both, so any
        // change to the selected style must be mirrored there.
        view.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        view.setBackgroundResource(R.drawable.shape_zhili_radius_blue_30)
    }

    private fun setTabBackground(view: TextView) {
        view.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_color))
        // Alpha 0 makes the background fully transparent, which removes the rounded blue shape
        // left by the selected style.
        view.setBackgroundColor(Color.argb(0, 0, 0, 0))
    }

    private fun setVisible(view: View) {
        view.setVisibility(View.VISIBLE)
    }

    private fun setGone(view: View) {
        // GONE, unlike INVISIBLE, takes the pane out of layout so the visible pane can use its
        // space.
        view.setVisibility(View.GONE)
    }
}
