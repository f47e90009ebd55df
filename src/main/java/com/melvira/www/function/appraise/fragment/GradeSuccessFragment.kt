/*
 * Confirmation screen shown after a rating is submitted. It sets a fixed title, and its only
 * button hands control back through the activity's back handling.
 */
package com.melvira.www.function.appraise.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.melvira.www.R
import com.melvira.www.base.BaseFragment

class GradeSuccessFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_grade_success, container, false)
        this.setFragmentView(view)
        requireActivity().title = "提交成功"



        initView()
        return fragmentView!!
    }

    private fun initView() {
        fragmentView.findViewById<Button>(R.id.btnP)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // This calls the activity's back handling and does not navigate to a fixed
                    // destination. No arguments are read on this screen.
                    requireActivity().onBackPressed()
                }
            })
    }
}
