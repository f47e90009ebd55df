/*
 * Runs the first step of a forgotten-password flow, where the user enters a phone number and asks
 * for a verification code. getVerify accepts only an 11-character number, starts the countdown
 * held in timeCount, moves focus to the code field and sends the number to
 * RemoteApiClient.getVerifyCode. A network error ends the countdown through onFinish. The next
 * button navigates to the reset screen without checking either field.
 */
package com.melvira.www.function.changePwd.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.TextView

import androidx.navigation.fragment.findNavController

import com.melvira.www.R
import com.melvira.www.base.BaseFragment
import com.melvira.www.function.login.LoginActivity
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.UIHelper
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

import org.json.JSONObject

class PhoneInputFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView =
            inflater.inflate(R.layout.fragment_phone_input, container, false)
        initView()
        onViewClick()
        return fragmentView
    }

    private fun initView() {
        // The title bar here is part of the fragment's own layout, and back goes through the
        // activity's back handling rather than finishing the activity.
        fragmentView.findViewById<TextView>(R.id.titleName).text = "忘记密码"
        fragmentView.findViewById<TextView>(R.id.ivBack).setOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    /**
     * Set in onViewClick during onCreateView, before the send button can be clicked, so getVerify
     * and its callbacks find it initialised.
     */
    private lateinit var timeCount: LoginActivity.Companion.TimeCount
    private fun onViewClick() {
        timeCount = LoginActivity.Companion.TimeCount(requireContext(), fragmentView.findViewById(R.id.tvSendClick), 60000, 1000)
        fragmentView.findViewById<TextView>(R.id.tvSendClick).setOnClickListener {
            getVerify()
        }
        fragmentView.findViewById<Button>(R.id.phoneButton).setOnClickListener {
            findNavController().navigate(R.id.phoneInput_to_ForgetPwd)
        }
    }

    /**
     * 获取验证码
     */
    private fun getVerify() {
        //判断手机号格式
        val loginTel = requireView().findViewById<AutoCompleteTextView>(R.id.edLoginPhone)
        // Only the length is checked, so 10 or 12 characters are rejected and any 11 characters
        // pass.
        val checkPhone = loginTel.text.length == 11
        if (!checkPhone) {
            UIHelper.showToastAsCenter(context, "请输入正确的手机号")
            return
        }
        timeCount.start()
        requireView().findViewById<AutoCompleteTextView>(R.id.edLoginCode).isFocusable =
            true
        requireView().findViewById<AutoCompleteTextView>(R.id.edLoginCode).isFocusableInTouchMode =
            true
        requireView().findViewById<AutoCompleteTextView>(R.id.edLoginCode).requestFocus()
        requireView().findViewById<AutoCompleteTextView>(R.id.edLoginCode).findFocus()
        timeCount.start()
        RemoteApiClient.getVerifyCode(
            JSONObject().put(
                "phoneNo", requireView().findViewById<AutoCompleteTextView>(
                    R.id.edLoginPhone
                ).text.toString()
            ).toString(),
            object : StringCallback() {
                override fun onError(call: Call?, e: java.lang.Exception?, id: Int) {
                    UIHelper.showToastAsCenter(this@PhoneInputFragment.context, "网络失败")
                    // On a network error the countdown's onFinish is called directly instead of
                    // waiting for the countdown to run out.
                    timeCount.onFinish()
                }

                override fun onResponse(response: String?, id: Int) {
                    UIHelper.showToastAsCenter(this@PhoneInputFragment.context, "发送成功")
                }


            })


    }
}
