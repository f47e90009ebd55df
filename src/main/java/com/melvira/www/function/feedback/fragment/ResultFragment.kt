/*
 * Shows the result page of a feedback flow. onCreateView inflates the layout and keeps it in
 * fragmentView, then init reads the type and title arguments to adjust it.
 */
package com.melvira.www.function.feedback.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.melvira.www.R
import com.melvira.www.base.BaseFragment

/**
 * 反馈建议获取结果页面
 * */
class ResultFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // fragmentView must be set before init runs, since init finds every view through it.
        fragmentView = inflater.inflate(R.layout.fragment_result, container, false)
        init()
        return fragmentView
    }
    private fun init() {
        val type = arguments?.getString("type")
        val title = arguments?.getString("title")
        // Only these three types swap in the result image and title; any other type, or no
        // arguments, keeps the layout's defaults.
        if (type == "feedBack" || type == "comment"||type == "inquiry") {
            fragmentView.findViewById<ImageView>(R.id.ivResultImg).setImageResource(R.mipmap.ic_result_bg)
            fragmentView.findViewById<TextView>(R.id.tvResult).text = title
        }
        fragmentView.findViewById<Button>(R.id.Btn).setOnClickListener {
            // Finishes the whole host activity rather than just removing this fragment.
            activity?.finish()
        }
    }
}
