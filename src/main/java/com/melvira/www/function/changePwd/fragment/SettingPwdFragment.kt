/*
 * Lets the user set a new password: two entry fields are checked in the fragment, then the
 * confirmation text is passed through RSAUtil.rsaEncode and sent with
 * RemoteApiClient.settingPassword. onCreateView inflates the layout into fragmentView, which every
 * later lookup reads, then wires the host activity's title bar and the fragment's controls. The
 * visibility toggle keeps its state in showPwd, and a successful reply updates a cache flag, posts
 * a SettingEvent and closes the activity.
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
import com.melvira.www.event.SettingEvent
import com.melvira.www.network.BaseStringCallback
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.RSAUtil
import com.melvira.www.util.UIHelper
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus

/**
 * 设置密码
 */
class SettingPwdFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // fragmentView must be assigned before onViewClick runs, because every listener and
        // validation step finds its views through it.
        fragmentView = inflater.inflate(R.layout.fragment_setting_pwd, container, false)
        closeKeyboard()
        initTitle()
        onViewClick()
        return fragmentView
    }

    /**
     * The title views belong to the host activity's layout, not fragmentView, so they are looked
     * up through requireActivity(); back closes the whole activity.
     */
    private fun initTitle() {
        requireActivity().findViewById<TextView>(R.id.titleName).text = "设置密码"
        requireActivity().findViewById<TextView>(R.id.ivBack)
            .setOnClickListener { requireActivity().finish() }
    }

    private fun onViewClick() {
        fragmentView.findViewById<Button>(R.id.btn).setOnClickListener {
            onSetPwd()
        }
        // Each tap flips showPwd and applies the same transformation to both fields, so they are
        // masked or shown together, with the icon swapped to match.
        fragmentView.findViewById<TextView>(R.id.tvClickDisplay).setOnClickListener {
            if (showPwd) {
                showPwd = false
                fragmentView.findViewById<AutoCompleteTextView>(R.id.edNewPwd).transformationMethod =
                    PasswordTransformationMethod.getInstance()
                fragmentView.findViewById<AutoCompleteTextView>(R.id.edAgainPwd).transformationMethod =
                    PasswordTransformationMethod.getInstance()
                fragmentView.findViewById<TextView>(R.id.tvClickDisplay).background =
                    context?.let { it1 ->
                        ContextCompat.getDrawable(
                            it1, R.mipmap.ic_pw_hide
                        )
                    }
            } else {
                showPwd = true
                fragmentView.findViewById<AutoCompleteTextView>(R.id.edNewPwd).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
                fragmentView.findViewById<AutoCompleteTextView>(R.id.edAgainPwd).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
                fragmentView.findViewById<TextView>(R.id.tvClickDisplay).background =
                    context?.let { it1 ->
                        ContextCompat.getDrawable(
                            it1,
                            R.mipmap.ic_pw_display
                        )
                    }
            }
            // After the transformation change the caret is placed after the last character; e.g. a
            // 10-character entry gets selection 10.
            fragmentView.findViewById<AutoCompleteTextView>(R.id.edNewPwd)
                .setSelection(fragmentView.findViewById<AutoCompleteTextView>(R.id.edNewPwd).text.length)
            fragmentView.findViewById<AutoCompleteTextView>(R.id.edAgainPwd)
                .setSelection(fragmentView.findViewById<AutoCompleteTextView>(R.id.edAgainPwd).text.length)
        }
    }

    /**
     * Starts false, so the first toggle tap switches both fields to
     * HideReturnsTransformationMethod, showing the text.
     */
    private var showPwd = false

    /**
     * Checks run in order and the first failure shows a toast and returns: lengths, then equality,
     * then the pattern; only input passing all three reaches the network call.
     */
    private fun onSetPwd() {
        // Both lengths must lie in 8..18 inclusive; e.g. an 8-character entry passes, a
        // 19-character one is rejected here.
        if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edNewPwd).text.length < 8 || fragmentView.findViewById<AutoCompleteTextView>(
                R.id.edNewPwd
            ).text.length > 18 || fragmentView.findViewById<AutoCompleteTextView>(R.id.edAgainPwd).text.length < 8 || fragmentView.findViewById<AutoCompleteTextView>(
                R.id.edAgainPwd
            ).text.length > 18
        ) {
            UIHelper.showToastAsCenter(
                AppBaseContext.mContext,
                "请设置密码（8-18位大、小写字母、数字、特殊符号组合)"
            )
            return
        }
        if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edNewPwd).text.toString() != fragmentView.findViewById<AutoCompleteTextView>(
                R.id.edAgainPwd
            ).text.toString()
        ) {
            UIHelper.showToastAsCenter(requireContext(), "两次密码不一致")
            return
        }
        // The lookaheads demand at least one digit, one lowercase and one uppercase letter, and
        // .{8,18} fixes the length; e.g. "abcdefgh1" passes the length check but fails here for
        // lacking an uppercase letter.
        val p: Pattern = Pattern.compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,18}$")
        // The chain is null only if a field's text is null, and null is not == false, so only a
        // definite mismatch blocks the request.
        if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edNewPwd).text
            ?.let { p.matcher(it) }?.let {
                it.matches()
            } == false || fragmentView.findViewById<AutoCompleteTextView>(R.id.edAgainPwd).text
                ?.let { p.matcher(it) }?.let {
                    it.matches()
                } == false
        ) {
            UIHelper.showToastAsCenter(
                context,
                "密码仅支持8到18位数字、大小写字母、特殊字符组合，请重新输入"
            )
            return
        }
        // The fields are already known to be equal, so the confirmation text stands for the new
        // password.
        RemoteApiClient.settingPassword(
            RSAUtil.rsaEncode(fragmentView.findViewById<AutoCompleteTextView>(R.id.edAgainPwd).text.toString()),
            object : BaseStringCallback(requireContext()) {
                // Parses the reply as BaseHttpResponse and returns its code, or 0 when the
                // response string is null.
                override fun succeed(response: String?): Int {
                    response?.apply {
                        val data = GsonUtil.COMMON_GSON.gson.fromJson(
                            this,
                            BaseHttpResponse::class.java
                        )
                        if (data.success == true) {
                            UIHelper.showToastAsCenter(context, "设置成功")
                            // Stores "false" under isFirst_sms, then notifies EventBus subscribers
                            // with SettingEvent("1") and closes the host activity.
                            CacheUtils.putString(AppBaseContext.mContext, "isFirst_sms", "false")
                            EventBus.getDefault().post(SettingEvent("1"))
                            activity?.finish()
                        } else {
                            // On failure the server's message is shown and the screen stays open
                            // for another attempt.
                            UIHelper.showToastAsCenter(context, data.message)
                        }
                        return data.code!!
                    }
                    return 0
                }
            })
    }
}
