/*
 * Runs a two-step password recovery screen inside ForgetPassWordActivity: the user first proves
 * they own a phone number with an SMS code, then enters a new password twice. The same two input
 * fields and one action button serve both steps. The type field selects the step, and
 * changePwdType relabels and reconfigures the widgets whenever it changes. getVerify requests a
 * code and stores the returned key and the number it went to; onMatchCode sends that key with the
 * typed code and, on success, saves the response message and moves to step 1; onResetPwd validates
 * the password and submits it with that saved message.
 */
package com.melvira.www.function.forgetPassword

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseFragment
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.function.login.LoginActivity
import com.melvira.www.function.registerlogin.bean.CodeResponseBean
import com.melvira.www.network.BaseStringCallback
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.RSAUtil
import com.melvira.www.util.UIHelper
import com.melvira.www.util.view.MyAlertDialog

import java.util.regex.Pattern

import okhttp3.Call

import org.json.JSONObject

class ForgetPassWordFragment : BaseFragment() {
    /**
     * Countdown tied to the send label, created in initData. Because it is lateinit, it must exist
     * before getVerify or onMatchCode runs; this holds because onCreateView calls initData before
     * onViewClick sets any click listener.
     */
    private lateinit var timeCount: LoginActivity.Companion.TimeCount
    /**
     * Key from the send-code response. While it is empty, onMatchCode refuses to check a code.
     */
    private var key: String = ""
    /**
     * Number the code was sent to. onMatchCode compares it with the field, so a code cannot be
     * checked against a different number typed afterwards.
     */
    private var phone: String = ""
    // 0：校验手机验证码，1：设置新密码
    private var type: Int = 0
    private   var mUuid: String? = null
    /**
     * Whether both password fields currently show plain text; only the tvClickDisplay toggle flips
     * it.
     */
    private var showPwd: Boolean = false
    /**
     * Message from a successful code match; onResetPwd submits it and sends an empty string while
     * it is still null.
     */
    private var message: String? = null

    /**
     * Order matters: the view must be registered with setFragmentView before initView and the
     * other methods look up widgets through getFragmentView. initView ends by applying the step 0
     * labels, since type starts at 0.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_forget_password, container, false)
        setFragmentView(view)
        initView()
        initData()
        onViewClick()
        return getFragmentView()
    }

    /**
     * Creates the countdown on the send label with the values 60000 and 1000. The non-null
     * assertion throws if the fragment has no context, so this needs an attached fragment.
     */
    fun initData() {
        timeCount = context?.let { LoginActivity.Companion.TimeCount(it, getFragmentView().findViewById<TextView>(R.id.tvSend), 60000, 1000) }!!
    }
    /**
     * Shows the reset-password rules dialog with a single dismiss button; it is used on entry and
     * when the hint is tapped.
     */
    private fun openDialog() {
        MyAlertDialog(requireContext(), R.layout.dialog_answer_activity, true)
                .setTitle("重置密码").setContent("为保障您的账号安全，请重置您的密码。规则（包含大小写字符，数字，特殊符号，长度为8-18位）")
                .setNegativeButton("我知道了").show()
    }
    /**
     * Copies the activity's title into the title bar. When that title is the reset title, it also
     * shows the tappable hint, fills the phone field from the cached "telephone" value and opens
     * the rules dialog at once. Back finishes the whole activity rather than only this fragment.
     */
    private fun initView() {
        val titleName: String? = (requireActivity() as ForgetPassWordActivity).getTitleName()
        requireActivity().findViewById<TextView>(R.id.titleName).text = titleName

        if (titleName == "重置密码") {
            getFragmentView().findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
            getFragmentView().findViewById<TextView>(R.id.tv_hint).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    openDialog()
                }
            })
            getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).setText(CacheUtils.getString("telephone"))
            openDialog()
        }
        requireActivity().findViewById<TextView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireActivity().finish()
            }

        })
        changePwdType()
    }

    private fun onViewClick() {
        //获取验证码
        getFragmentView().findViewById<TextView>(R.id.tvSend).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getVerify()
            }

        })
        //校验验证码或提交新密码
        getFragmentView().findViewById<Button>(R.id.btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Hides the soft keyboard first, using the decor view's window token, but only
                // when a decor view exists.
                val view: View? = requireActivity().window.peekDecorView()
                if (view != null) {
                    val inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)

                }
                // The same button moves the flow forward: in step 0 it checks the code, in step 1
                // it submits the password, and any other type value does nothing.
                when (type) {
                    0 -> onMatchCode()
                    1 -> onResetPwd()
                }
            }

        })
        //点击切换密码的显示方式
        getFragmentView().findViewById<TextView>(R.id.tvClickDisplay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Flips both fields together and swaps the eye icon to match, so the two fields
                // always share one visibility state.
                if (showPwd) {
                    showPwd = false
                    getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).transformationMethod = PasswordTransformationMethod.getInstance()
                    getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).transformationMethod = PasswordTransformationMethod.getInstance()
                    getFragmentView().findViewById<TextView>(R.id.tvClickDisplay).background = context?.let { ContextCompat.getDrawable(it, R.mipmap.ic_pw_hide) }
                } else {
                    showPwd = true
                    getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).transformationMethod = HideReturnsTransformationMethod.getInstance()
                    getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).transformationMethod = HideReturnsTransformationMethod.getInstance()
                    getFragmentView().findViewById<TextView>(R.id.tvClickDisplay).background = context?.let { ContextCompat.getDrawable(it, R.mipmap.ic_pw_display) }
                }
                // Puts the cursor back at the end of each field's text after the transformation
                // change.
                getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).setSelection(getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).text.length)
                getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).setSelection(getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).text.length)
            }
        })

    }

    /**
     * Reconfigures the shared widgets for the current type. Step 0 sets numeric phone entry and
     * hides the visibility toggle. Step 1 clears both fields so the number and code do not carry
     * over as password text, masks them, hides the send label and shows the toggle.
     */
    private fun changePwdType() {
        if (type == 0) {
            getFragmentView().findViewById<TextView>(R.id.tvPhoneAndPwdName).text = "手机号"
            getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).hint = "请输入手机号"
            getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).inputType = InputType.TYPE_CLASS_NUMBER

            getFragmentView().findViewById<TextView>(R.id.tvPwAndCode).text = "验证码"
            getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).hint = "请输入验证码"

            getFragmentView().findViewById<TextView>(R.id.tvSend).text = "获取验证码"
            getFragmentView().findViewById<Button>(R.id.btn).text = "下一步"
            getFragmentView().findViewById<TextView>(R.id.tvClickDisplay).visibility = View.INVISIBLE
        } else if (type == 1) {
            getFragmentView().findViewById<TextView>(R.id.tvPhoneAndPwdName).text = "设置新的登录密码"
            getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).hint = "8-18位大、小写字母、数字、特殊符号组合"
            getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).requestFocus()
            getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
            getFragmentView().findViewById<TextView>(R.id.tvPhoneAndPwdName).isFocusable = true
            getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).setText("")

            getFragmentView().findViewById<TextView>(R.id.tvPwAndCode).text = "再次输入密码"
            getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).hint = "8-18位大、小写字母、数字、特殊符号组合"
            getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).setText("")
            getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD

            getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).transformationMethod = PasswordTransformationMethod.getInstance()
            getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).transformationMethod = PasswordTransformationMethod.getInstance()


            getFragmentView().findViewById<TextView>(R.id.tvSend).visibility = View.GONE
            getFragmentView().findViewById<TextView>(R.id.tvClickDisplay).visibility = View.VISIBLE

            getFragmentView().findViewById<Button>(R.id.btn).text = "完成"
        }
    }

    //获取验证码
    private fun getVerify( ) {
        // Only the length is checked: exactly 11 characters passes, and 10 characters shows a
        // toast and sends no request.
        if(!(getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).text.length == 11)){
            UIHelper.showToastAsCenter(AppBaseContext.mContext, "请输入正确的手机号")
            return
        }
        // Moves focus to the code field so the user can type the code next.
        getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).setFocusable(true);
        getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).setFocusableInTouchMode(true);
        getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).requestFocus();
        getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).findFocus();
        // The request body carries the typed number and the purpose "password".
        val obj = JSONObject()
        obj.put("phone", getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).text)
        obj.put("type", "password")
        RemoteApiClient.getVerifyCodeNew(obj.toString(), object : BaseStringCallback(requireContext()) {
            override fun succeed(string: String?): Int {
                val codeBeanResponse = GsonUtil.COMMON_GSON.gson
                        .fromJson(string, CodeResponseBean::class.java)
                if ( codeBeanResponse.success) {
                    timeCount.start()
                    // If data or its key is null, toString yields the text "null", which is not
                    // empty and so passes the key check in onMatchCode.
                    key = codeBeanResponse?.data?.key.toString()
                    // Records the number at the time of sending, for the match check in
                    // onMatchCode.
                    phone = getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).text.toString()
                    UIHelper.showToastAsCenter(AppBaseContext.mContext, "发送成功")
                } else {
                    UIHelper.showToastAsCenter(AppBaseContext.mContext, codeBeanResponse?.message)
                    // When the server refuses the send, the countdown's onFinish is called
                    // directly, just as it is on a network error below.
                    timeCount.onFinish()

                }
                // Returns the response code to the callback; the non-null assertion throws if the
                // parsed body has no code.
                return codeBeanResponse?.code!!
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                super.onError(call, e, id)
                timeCount.onFinish()

            }
        })
    }

    /**
     * Each failing guard shows a toast and returns before any request is made. The order decides
     * which toast the user sees: for example, a 5-character code with no key yet reports the code,
     * not the missing send.
     */
    private fun onMatchCode() {
        if(!(getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).text.length == 11)){
            UIHelper.showToastAsCenter(AppBaseContext.mContext, "请输入正确的手机号")
            return
        }
        if((getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).text.length!=6)){
            UIHelper.showToastAsCenter(AppBaseContext.mContext, "请输入正确的验证码")
            return
        }
        if (key.isEmpty()) {
            UIHelper.showToastAsCenter(AppBaseContext.mContext, "请先获取验证码")
            return
        }
        if(phone== getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).text.toString()){
            // Sends the stored key, the typed code and the purpose "password".
            RemoteApiClient.matcheCode(key, getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).text.toString(), "password", object : BaseStringCallback(requireContext()) {
                override fun succeed(string: String?): Int {
                    if (string != null) {
                        val response = GsonUtil.COMMON_GSON.gson.fromJson(string, BaseHttpResponse::class.java)
                        if (response.success) {
                            // On success the countdown is finished, the step switches to 1 and the
                            // widgets are reset for password entry; the message is kept for
                            // onResetPwd.
                            timeCount.onFinish()
                            type = 1
                            changePwdType()
                            message = response.message
                        } else {
                            timeCount.onFinish()
                            UIHelper.showToastAsCenter(AppBaseContext.mContext, response.message)
                        }
                        return response.getCode()
                    }
                    // A null body returns -1 without showing any toast.
                    return -1
                }
            })
        }else{
            UIHelper.showToastAsCenter(AppBaseContext.mContext, "手机号不符")
        }
    }

    /**
     * Checks run in order: a length of 8 to 18 for each field, then equality, then the pattern.
     * Only when all of them pass are both values encoded with RSAUtil.rsaEncode and posted.
     */
    private fun onResetPwd() {
        if (!(getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).text.length in 8..18)) {
            UIHelper.showToastAsCenter(AppBaseContext.mContext, "密码仅支持8到18位数字、大小写字母、特殊字符组合，请重新输入")
            return
        } else if (!(getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).text.length in 8..18)) {
            UIHelper.showToastAsCenter(AppBaseContext.mContext, "密码仅支持8到18位数字、大小写字母、特殊字符组合，请重新输入")
            return
        } else if (!(getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).text.toString() == getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).text.toString())) {
            UIHelper.showToastAsCenter(AppBaseContext.mContext, "两次密码不一致")
            return
        } else {
            // The pattern needs at least one digit, one lowercase letter and one uppercase letter
            // within 8 to 18 characters of any kind. "Abcdefg1" matches, while "abcdefg1" fails
            // because it has no uppercase letter.
            val pattern = Pattern.compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,18}\$")
            val newPwdMatcher = pattern.matcher(getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).text)
            val againPwdMatcher = pattern.matcher(getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).text)
            if (!(newPwdMatcher.matches() && againPwdMatcher.matches())) {
                UIHelper.showToastAsCenter(AppBaseContext.mContext, "密码仅支持数字、大字母，小写字母，符号组合，并且长度需在8-18位之间，请重新输入密码")
                return
            }
        }
        val obj = JSONObject()
        // newPassword takes the first field and password takes the second; the equality check
        // above makes them the same text.
        obj.put("newPassword", RSAUtil.rsaEncode(getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).text.toString()))
        obj.put("password", RSAUtil.rsaEncode(getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).text.toString()))
        // 校验验证码时返回的 message 作为 phone 提交
        obj.put("phone", message?:"")

        RemoteApiClient.resetPassword(obj.toString(), object : BaseStringCallback(requireContext()) {
            override fun succeed(string: String?): Int {
                if (string != null) {
                    val response = GsonUtil.COMMON_GSON.gson.fromJson(string, BaseHttpResponse::class.java)
                    // Success shows a toast and closes the activity. Failure shows the server
                    // message and leaves both fields as typed, so the user can submit again.
                    if (response.success) {
                        UIHelper.showToastAsCenter(AppBaseContext.mContext, "重置完成")
                        requireActivity().finish()

                    } else {
                        UIHelper.showToastAsCenter(AppBaseContext.mContext, response.message)
                    }
                    return response.getCode()
                }
                return -1
            }
        })
    }
}
