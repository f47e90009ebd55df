/*
 * Final step of verification. It reads isSucceed and message from its arguments and shows either a
 * success or a failure image and text. On a button tap it returns the outcome to the host activity
 * and finishes it.
 */
package com.melvira.www.approve

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.melvira.www.R
import com.melvira.www.base.BaseFragment
import com.melvira.www.util.ActivityIntel

import kotlinx.android.synthetic.main.fragment_approve_result.view.*

/**
 * 实名认证结果
 */
class ApproveIdCardResultFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_approve_result, container, false)
        init()
        return fragmentView
    }

    private fun init() {
        // Both values are nullable because arguments may be absent. A missing flag counts as
        // failure, since only true takes the success branch.
        val isSucceed = arguments?.getBoolean("isSucceed", false)
        val message = arguments?.getString("message", "")
        if (isSucceed == true){
            fragmentView.ivResultImg.setImageResource(R.mipmap.ic_idcard_succeed)
            fragmentView.tvResult.text = "实名认证成功"
            fragmentView.ctid.visibility = View.GONE
        }else{
            fragmentView.ivResultImg.setImageResource(R.mipmap.ic_idcard_fail)
            fragmentView.tvResult.text = message
            fragmentView.ctid.visibility = View.VISIBLE
        }
        // Assigning flags replaces every existing paint flag with just the underline flag. It runs
        // whether or not the link is visible.
        val paint: TextPaint = fragmentView.ctid.paint
        paint.flags = Paint.UNDERLINE_TEXT_FLAG
        //添加下划线
        fragmentView.ctid.setOnClickListener {
            ActivityIntel.gotoCtidApproveActivity(requireContext())
        }
        fragmentView.Btn.setOnClickListener {
            activity?.let {
                val intent = Intent()
                // The result code is 12, with isAuth set to "1" on success and "0" otherwise,
                // which includes missing arguments.
                intent.putExtra("isAuth", if (isSucceed == true) "1" else "0")
                it.setResult(12, intent)
                it.finish()
            }
        }
    }
}
