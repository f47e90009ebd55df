/*
 * Runs a change-password screen: it inflates the form, puts a title and back action on the host
 * activity's title bar, and wires a show/hide toggle and a submit button. On submit, onChangePwd
 * checks the old, new and repeated password fields in turn and stops at the first failure with a
 * centered toast. Once every check passes, it puts each of the three values through
 * RSAUtil.rsaEncode into one JSON body for RemoteApiClient.changePassword. The showPwd flag is the
 * only state kept between clicks and decides which way the next toggle goes, and a successful
 * reply closes the activity.
 */
package com.melvira.www.function.changePwd.fragment

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseFragment
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.network.BaseStringCallback
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.RSAUtil
import com.melvira.www.util.UIHelper

import org.json.JSONObject

import java.util.regex.Pattern

class ChangePwdFragment : BaseFragment() {
    /**
     * False means the three fields are masked; each toggle click flips it and applies the matching
     * transformation to all three, so they switch together.
     */
    private var showPwd: Boolean = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Assigned before the helper calls because onViewClick looks up every control through
        // fragmentView.
        fragmentView = inflater.inflate(
            R.layout.fragment_change_pwd, container, false
        )
        closeKeyboard()
        initTitle()
        onViewClick()
        return fragmentView
    }


    //初始化标题栏
    private fun initTitle() {
        // The title and back views are looked up on the host activity rather than in fragmentView,
        // so they belong to the activity's layout, and back closes the whole activity instead of
        // returning to an earlier fragment.
        requireActivity().findViewById<TextView>(R.id.titleName).text = "修改密码"
        requireActivity().findViewById<TextView>(R.id.ivBack).setOnClickListener {
            requireActivity().finish()
        }
    }

    private fun onViewClick() {
        fragmentView.findViewById<Button>(R.id.btn).setOnClickListener {
            onChangePwd()
        }
        // PasswordTransformationMethod masks the text and HideReturnsTransformationMethod shows it
        // as typed, and the icon background is swapped to match; if context is null, the let
        // yields null and the background is cleared.
        fragmentView.findViewById<TextView>(R.id.tvClickDisplay).setOnClickListener {
            if (showPwd) {
                showPwd = false
                fragmentView.findViewById<AutoCompleteTextView>(R.id.edOldPwd)
                    .transformationMethod = PasswordTransformationMethod.getInstance()
                fragmentView.findViewById<AutoCompleteTextView>(R.id.edNewPwd)
                    .transformationMethod = PasswordTransformationMethod.getInstance()
                fragmentView.findViewById<AutoCompleteTextView>(R.id.edAgainPwd)
                    .transformationMethod = PasswordTransformationMethod.getInstance()
                fragmentView.findViewById<TextView>(R.id.tvClickDisplay).background =
                    context?.let { it1 -> ContextCompat.getDrawable(it1, R.mipmap.ic_pw_hide) }
            } else {
                showPwd = true
                fragmentView.findViewById<AutoCompleteTextView>(R.id.edOldPwd)
                    .transformationMethod = HideReturnsTransformationMethod.getInstance()
                fragmentView.findViewById<AutoCompleteTextView>(R.id.edNewPwd)
                    .transformationMethod = HideReturnsTransformationMethod.getInstance()
                fragmentView.findViewById<AutoCompleteTextView>(R.id.edAgainPwd)
                    .transformationMethod = HideReturnsTransformationMethod.getInstance()
                fragmentView.findViewById<TextView>(R.id.tvClickDisplay).background =
                    context?.let { it1 -> ContextCompat.getDrawable(it1, R.mipmap.ic_pw_display) }
            }
            // After the display mode changes, each field's selection is set to its text length so
            // the caret sits after the last character; for a 10-character entry the caret goes to
            // index 10.
            fragmentView.findViewById<AutoCompleteTextView>(R.id.edOldPwd).setSelection(
                fragmentView.findViewById<AutoCompleteTextView>(R.id.edOldPwd).text.length
            )
            fragmentView.findViewById<AutoCompleteTextView>(R.id.edNewPwd).setSelection(
                fragmentView.findViewById<AutoCompleteTextView>(R.id.edNewPwd).text.length
            )
            fragmentView.findViewById<AutoCompleteTextView>(R.id.edAgainPwd).setSelection(
                fragmentView.findViewById<AutoCompleteTextView>(R.id.edAgainPwd).text.length
            )
        }


    }


    /**
     * Checks run in a fixed order, and the first failure returns: old length, new length, repeated
     * length, equality, then character classes, so the server is called only when all of them
     * pass. A length of 7 or 19 is outside 8..18 and fails, while 8 and 18 pass.
     */
    private fun onChangePwd() {
        //判断原密码是否合格
        if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edOldPwd).text.length !in 8..18) {
            UIHelper.showToastAsCenter(AppBaseContext.mContext, "请输入旧密码")
            return
        }
        if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edOldPwd).text.length !in 8..18) {
            UIHelper.showToastAsCenter(AppBaseContext.mContext, "请输入旧密码")
            return
        }
        if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edNewPwd).text.length !in 8..18) {
            UIHelper.showToastAsCenter(
                AppBaseContext.mContext,
                "请输入新密码（8-18位大、小写字母、数字、特殊符号组合)"
            )
            return
        }
        if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edNewPwd).text.length !in 8..18) {
            UIHelper.showToastAsCenter(
                AppBaseContext.mContext,
                "请输入新密码（8-18位大、小写字母、数字、特殊符号组合)"
            )
            return
        }
        if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edAgainPwd).text.length !in 8..18) {
            UIHelper.showToastAsCenter(
                AppBaseContext.mContext,
                "请再次输入新密码（8-18位大、小写字母、数字、特殊符号组合)"
            )
            return
        }
        if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edAgainPwd).text.length !in 8..18) {
            UIHelper.showToastAsCenter(
                AppBaseContext.mContext,
                "请再次输入新密码（8-18位大、小写字母、数字、特殊符号组合)"
            )
            return
        }
        //判断再次输入的密码是否相同
        if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edNewPwd).text.toString() != fragmentView.findViewById<AutoCompleteTextView>(
                R.id.edAgainPwd
            ).text.toString()
        ) {
            // The comparison is on the full strings and is case-sensitive, so "Abcdefg1" and
            // "abcdefg1" count as different entries.
            UIHelper.showToastAsCenter(requireContext(), "两次密码不一致")
            return
        }

        //判断两次密码是否同时包含数字、小写字母和大写字母
        val pattern = Pattern.compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,18}\$")
        // The pattern needs at least one digit, one lowercase and one uppercase ASCII letter
        // anywhere in 8 to 18 characters, and other characters are allowed; "Abcdefg1" matches,
        // while "abcdefg1" fails because it has no uppercase letter.
        val newPwdMatcher =
            pattern.matcher(fragmentView.findViewById<AutoCompleteTextView>(R.id.edNewPwd).text)
        val againPwdMatcher =
            pattern.matcher(fragmentView.findViewById<AutoCompleteTextView>(R.id.edAgainPwd).text)
        val newPwdValid = newPwdMatcher.matches()
        val againPwdValid = againPwdMatcher.matches()
        if (!newPwdValid || !againPwdValid) {
            UIHelper.showToastAsCenter(context, "密码仅支持8到18位数字、大小写字母、特殊字符组合，请重新输入")
            return
        }

        // The body holds three values, oldPassword, newPassword and password (the repeated entry),
        // and each is passed through RSAUtil.rsaEncode before being put into the JSON object.
        val sendObj = JSONObject()
        sendObj.put(
            "oldPassword",
            RSAUtil.rsaEncode(fragmentView.findViewById<AutoCompleteTextView>(R.id.edOldPwd).text.toString())
        )
        sendObj.put(
            "newPassword",
            RSAUtil.rsaEncode(
                fragmentView.findViewById<AutoCompleteTextView>(R.id.edNewPwd).text.toString()
            )
        )
        sendObj.put(
            "password",
            RSAUtil.rsaEncode(fragmentView.findViewById<AutoCompleteTextView>(R.id.edAgainPwd).text.toString())
        )
        // Only succeed is overridden in this callback, so every other outcome is left to
        // BaseStringCallback, which is built with the current context.
        RemoteApiClient.changePassword(
            sendObj.toString(),
            object : BaseStringCallback(requireContext()) {
                // The return value is the response's code. A null response returns 0 and shows
                // no toast.
                override fun succeed(response: String?): Int {
                    return if (response != null) {
                        // The reply is parsed as BaseHttpResponse. On success a toast is shown and
                        // the host activity is finished, which also closes this screen; on failure
                        // the server's message is shown and the form stays open.
                        // activity?.finish() does nothing if the fragment is no longer attached.
                        val res = GsonUtil.COMMON_GSON.gson.fromJson(
                            response, BaseHttpResponse::class.java
                        )
                        if (res.success) {
                            UIHelper.showToastAsCenter(context, "修改完成")
                            activity?.finish()
                        } else {
                            UIHelper.showToastAsCenter(context, res.message)
                        }
                        // This throws if code is absent from the parsed response.
                        res.code!!
                    } else {
                        0
                    }
                }


            }
        )

    }
}
