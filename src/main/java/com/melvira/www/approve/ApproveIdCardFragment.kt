/*
 * First step of real-name verification. It inflates the form and adjusts the layout by type. When
 * the button is tapped it checks the lengths of the entered name and ID number. If both pass, it
 * navigates to the warning step with the two values in a Bundle; otherwise it shows a centred
 * toast.
 */
package com.melvira.www.approve

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.fragment.NavHostFragment

import com.melvira.www.R
import com.melvira.www.base.BaseFragment
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.DimenUtil
import com.melvira.www.util.UIHelper

import kotlinx.android.synthetic.main.fragment_approve_idcard.view.*

/**
 * 实名认证
 */
class ApproveIdCardFragment : BaseFragment() {
    var type = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_approve_idcard, container, false)
        init()
        return fragmentView
    }

    private fun init() {
        // type is set to 1 right before the check, so the else branch runs. The phone views keep
        // their layout defaults, and the name field gets a 40dp top margin.
        type = 1
        if (type == 0) {
            fragmentView.tvPhone.visibility = View.VISIBLE
            fragmentView.tvPhoneCon.visibility = View.VISIBLE
            fragmentView.ivLine0.visibility = View.VISIBLE
            fragmentView.tvPhoneCon.text = CacheUtils.getString("telephone")
        } else {
            val layoutParams = fragmentView.tvName.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = DimenUtil.dp2px(40f)
        }
        fragmentView.loginBtn.setOnClickListener {
            // The name needs at least 2 characters and the ID at least 18. For example, a
            // 17-character ID fails and shows the toast. Only length is checked, not content.
            if(fragmentView.edName.text.toString().length > 1 && fragmentView.edIdCard.text.toString().length > 17){
                val bundle = Bundle()
                bundle.putString("name", fragmentView.edName.text.toString())
                bundle.putString("idCard", fragmentView.edIdCard.text.toString())
                //导航跳转
                NavHostFragment.findNavController(this).navigate(R.id.approveIdCardFragment_to_approveIdCardWarnFragment, bundle)
            }else{
                UIHelper.showToastAsCenter(requireContext(),"请输入正确的姓名和身份证")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
