/*
 * Drives a phone-number sign-up screen. It loads an image captcha on creation, requests an SMS
 * code once the phone and captcha are filled in, and then submits the registration with that code
 * and a password. The captcha load stores a uuid that the SMS request sends back, and a successful
 * SMS request stores a key that registration needs, so the calls must run in the order captcha,
 * SMS, register. A countdown shared across methods is tied to the send view. It starts only on SMS
 * success and is finished on failure or error. The agreement line is built from clickable spans
 * that open web pages.
 */
package com.melvira.www.function.registerlogin.fragment

import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.melvira.www.R
import com.melvira.www.base.BaseFragment
import com.melvira.www.base.BaseHttpResponse
import com.melvira.www.function.login.LoginActivity.Companion.TimeCount
import com.melvira.www.function.registerlogin.bean.RegisterSmsBean
import com.melvira.www.network.BaseStringCallback
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.public_.PublicRequest
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.RSAUtil
import com.melvira.www.util.UIHelper

import java.util.regex.Pattern

import okhttp3.Call

import org.json.JSONObject

class RegisterFragment : BaseFragment() {
    /**
     * Countdown built in initView with the send-code view, 60000 and 1000. Every listener that
     * touches it therefore relies on initView having run first.
     */
    private lateinit var timeCount: TimeCount

    /**
     * Key returned by a successful SMS request. It stays empty until then, and onRegister refuses
     * to submit while it is empty.
     */
    private var key = ""
    /**
     * Captcha uuid from the most recent image load, replaced on each refresh. It is sent with the
     * SMS request alongside the typed captcha.
     */
    private var mUuid: String? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view must be set first, because sendImgCode, initView and onViewClick all look up
        // children through fragmentView.
        setFragmentView(inflater.inflate(R.layout.fragment_register, container, false))
        sendImgCode()
        initView()
        onViewClick()
        return fragmentView
    }

    private fun initView() {
        // The title and back button belong to the host activity's layout, so they are found
        // through requireActivity rather than fragmentView.
        requireActivity().findViewById<TextView>(R.id.titleName).text = "用户注册"
        requireActivity().findViewById<TextView>(R.id.ivBack).setOnClickListener {
            requireActivity().onBackPressed()
        }
        setSpanAgreement()
        // The countdown drives the same view that onViewClick makes the click target for
        // requesting an SMS code.
        timeCount = context?.let { TimeCount(it, fragmentView.findViewById(R.id.tvSendClick), 60000, 1000) }!!
    }

    private fun onViewClick() {
        fragmentView.findViewById<TextView>(R.id.tvClickLogin).setOnClickListener {
            requireActivity().onBackPressed()
        }
        fragmentView.findViewById<Button>(R.id.regButton).setOnClickListener {
            onRegister()
        }

        fragmentView.findViewById<TextView>(R.id.tvSendClick).setOnClickListener {
            val code = fragmentView.findViewById<AutoCompleteTextView>(R.id.edGraphics).text
            // Trimming is used only for the emptiness test; the untrimmed text is what getVerify
            // sends.
            if (code.trim().isNotEmpty())
                getVerify()
            else
                UIHelper.showToastAsCenter(requireContext(),"图形验证码不为空")
        }
    }

    //协议
    private fun setSpanAgreement() {
        val agreementSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                ActivityIntel.gotoWebView(
                    activity,
                    "https://portal.example/legal/user-agreement.html",
                    "用户协议"
                )
            }
        }
        val privacySpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                ActivityIntel.gotoWebView(
                    activity,
                    "https://portal.example/legal/privacy-agreement.html",
                    "隐私协议"
                )
            }
        }
        // This span is reused from LoginFragment and is laid over both titles so the links show
        // without underline.
        val noUnderLineSpan = LoginFragment.NoUnderlineSpan()
        val spannableStringBuilder = SpannableStringBuilder()
        val content = "我已阅读并同意"
        spannableStringBuilder.append(content)
        val agreementTitle = "《${requireContext().getString(R.string.logo_name)}用户协议》"
        spannableStringBuilder.append(agreementTitle)
        // The colour covers only the first title, running from the end of the lead-in to the
        // current end. For example, a 7-char lead-in followed by a 10-char title gives the range
        // 7..17.
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    this.requireContext(),
                    R.color.c73
                )
            ), content.length, spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannableStringBuilder.setSpan(
            agreementSpan,
            content.length,
            spannableStringBuilder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The privacy title starts exactly where the agreement title ends, so the two clickable
        // ranges never overlap.
        val privacyStart = spannableStringBuilder.length

        val privacyTitle = "《${requireContext().getString(R.string.logo_name)}隐私政策》"
        spannableStringBuilder.append(privacyTitle)
        spannableStringBuilder.setSpan(
            privacySpan,
            privacyStart,
            spannableStringBuilder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    this.requireContext(),
                    R.color.c73
                )
            ), privacyStart, spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // This span runs from the end of the lead-in to the end of the text, covering both titles
        // at once.
        spannableStringBuilder.setSpan(
            noUnderLineSpan,
            content.length,
            spannableStringBuilder.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod, the TextView would not dispatch taps to the ClickableSpans.
        fragmentView.findViewById<TextView>(R.id.tvAgreement).movementMethod =
            LinkMovementMethod.getInstance()
        fragmentView.findViewById<TextView>(R.id.tvAgreement).text = spannableStringBuilder
    }

    private fun getVerify() {

        // Only the length is checked: the phone must be exactly 11 characters, and its content is
        // not validated.
        if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edRegisterPhone).text.length != 11) {
            UIHelper.showToastAsCenter(context, "请输入正确的手机号")
            return
        }

        // Focus moves to the SMS code field so the user can type the code while it is being sent.
        fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginCode).isFocusable = true
        fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginCode).isFocusableInTouchMode =
            true
        fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginCode).requestFocus()
        fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginCode).findFocus()

        val bodyJson = JSONObject()
        bodyJson.put("phone", fragmentView.findViewById<AutoCompleteTextView>(R.id.edRegisterPhone).text)
        bodyJson.put("type", "register")
        bodyJson.put("code", fragmentView.findViewById<AutoCompleteTextView>(R.id.edGraphics).text)
        // If no captcha has loaded yet, mUuid is null, and org.json's put then leaves the uuid
        // field out of the body.
        bodyJson.put("uuid", mUuid)
        RemoteApiClient.getVerifyCode(
            bodyJson.toString(),
            object : BaseStringCallback(requireContext()) {
                override fun succeed(response: String?): Int {
                    if (response != null) {
                        val registerSmsBean = GsonUtil.COMMON_GSON.gson
                            .fromJson(response, RegisterSmsBean::class.java)
                        // Any code other than 200 ends the countdown, and this happens before the
                        // success flag is even looked at.
                        if (registerSmsBean.code != 200) {
                            timeCount.onFinish()
                        }
                        // On success the countdown starts and the key is saved for onRegister. On
                        // failure a new captcha is loaded, which replaces mUuid for the next
                        // attempt.
                        if (registerSmsBean.success) {
                            timeCount.start()
                            key = registerSmsBean.data.key
                            UIHelper.showToastAsCenter(context, "发送成功")
                        } else {
                            UIHelper.showToastAsCenter(context, registerSmsBean.message)
                            PublicRequest.getImageCode(requireContext()){ base64, uuid ->
                                initImg(base64, uuid)
                            }
                            timeCount.onFinish()
                        }
                        // Returns the server's code from the parsed body, or -1 when the response
                        // body is null.
                        return registerSmsBean.code
                    }
                    return -1
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    super.onError(call, e, id)
                    // A network error ends the countdown after the base callback's own error
                    // handling has run.
                    timeCount.onFinish()
                }
            })
    }

    private fun onRegister() {
        //校验信息
        if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edRegisterPhone).text.length < 11) {
            UIHelper.showToastAsCenter(context, "请输入正确的手机号")
            return
        }
        if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginCode).text.length < 6) {
            UIHelper.showToastAsCenter(context, "请输入正确的验证码")
            return
        }
        if (key.isEmpty()) {
            UIHelper.showToastAsCenter(context, "验证码失效")
            return
        }
        if (key.isEmpty()) {
            UIHelper.showToastAsCenter(context, "请先获取验证码")
            return
        }
        // The length is tested first, then the regex requires at least one digit, one lowercase
        // and one uppercase letter. "Abcdefg1" passes, "abcdefg1" fails for lacking an uppercase
        // letter, and "Ab1" fails on length. Both failure branches show the same long toast.
        if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edPwd).text.length in 8..18) {
            val pattern = Pattern.compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,18}$")
            val matcher =
                pattern.matcher(fragmentView.findViewById<AutoCompleteTextView>(R.id.edPwd).text)
            if (!matcher.matches()) {
                Toast.makeText(context, "请设置登录密码（8-18位大、小写字母、数字、特殊符号组合）", Toast.LENGTH_LONG)
                    .show()
                return
            }
        } else {
            Toast.makeText(context, "请设置登录密码（8-18位大、小写字母、数字、特殊符号组合）", Toast.LENGTH_LONG)
                .show()
            return
        }
        val bodyJson = JSONObject()
        bodyJson.put("username", fragmentView.findViewById<AutoCompleteTextView>(R.id.edRegisterPhone).text)
        // The password is encrypted with RSAUtil before sending, while the phone, code and key go
        // in plain form.
        bodyJson.put("password", RSAUtil.rsaEncode(fragmentView.findViewById<AutoCompleteTextView>(R.id.edPwd).text.toString()))
        bodyJson.put("devicetype", 1)
        bodyJson.put("code", fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginCode).text)
        bodyJson.put("key", key)
        RemoteApiClient.onRegister(bodyJson.toString(), object : BaseStringCallback(requireContext()) {
            override fun succeed(response: String?): Int {
                if (response != null) {
                    val baseHttpResponse = GsonUtil.COMMON_GSON.gson
                        .fromJson(response, BaseHttpResponse::class.java)
                    if (baseHttpResponse.success) {
                        // On success the screen is popped before the toast is shown; on failure
                        // the server's message is shown.
                        requireActivity().onBackPressed()
                        UIHelper.showToastAsCenter(context, "注册成功")
                    } else {
                        UIHelper.showToastAsCenter(context, baseHttpResponse.message)
                    }
                    return baseHttpResponse.getCode()
                }
                return -1
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                super.onError(call, e, id)
                // On a network error the countdown is cancelled, unlike getVerify's error path,
                // which calls onFinish.
                timeCount.cancel()
            }
        })
    }

    private fun sendImgCode() {
        PublicRequest.getImageCode(requireContext()){ base64, uuid ->
            initImg(base64, uuid)
        }

        // Tapping the image reloads the captcha, and each reload overwrites mUuid through initImg.
        fragmentView.findViewById<ImageView>(R.id.ivImgCode).setOnClickListener {
            PublicRequest.getImageCode(requireContext()){ base64, uuid ->
                initImg(base64, uuid)
            }
        }
    }

    fun initImg(base64: String?, uuid: String?) {
        // The uuid is stored even when no image data arrives.
        mUuid = uuid
        if (base64 != null) {
            // Expects text with a comma-separated prefix and decodes everything after the first
            // comma as Base64 image bytes, then renders them as a bitmap.
            var split = base64.split(",")
            var decodeData: ByteArray? = android.util.Base64.decode(split[1], android.util.Base64.DEFAULT)
            var bitmap = BitmapFactory.decodeByteArray(decodeData, 0, decodeData!!.size)
            fragmentView.findViewById<ImageView>(R.id.ivImgCode).setImageBitmap(bitmap)
        }
    }

}
