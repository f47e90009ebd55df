/*
 * Drives a phone-number registration screen in three steps: fetch a picture captcha, request an
 * SMS code, then submit the account. onCreateView inflates the layout, then runs sendImgCode,
 * initView and onViewClick in that order, so the captcha request and the countdown timer exist
 * before any click can use them. initImg stores the captcha uuid in mUuid, and getVerify sends
 * that uuid with the typed picture code. A successful SMS reply stores its key, and onRegister
 * refuses to submit until key is non-empty. The network callbacks start, finish or cancel the
 * shared timeCount.
 */
package com.melvira.www.function.registerloginnew.fragment

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Base64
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
import com.melvira.www.function.login.LoginActivity
import com.melvira.www.function.registerlogin.bean.RegisterSmsBean
import com.melvira.www.function.registerlogin.fragment.LoginFragment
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

class RegisterNewFragment : BaseFragment() {

    /**
     *  图形验证码的 uuid
     */
    private var mUuid: String? = null

    /**
     * Countdown bound to the send-code view and created in initView; it is lateinit, so the click
     * handlers and network callbacks rely on initView having run first.
     */
    lateinit var timeCount: LoginActivity.Companion.TimeCount
    /**
     * SMS session key from the last successful getVerify reply; while it is empty, onRegister
     * stops before sending anything.
     */
    var key = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // fragmentView must be assigned before the helper calls below, because each of them looks
        // up its views through it.
        fragmentView = inflater.inflate(R.layout.fragment_register, container, false)
        sendImgCode()
        initView()
        onViewClick()
        return fragmentView
    }

    private fun initView() {
        // The title and back views are looked up on the host activity rather than on this
        // fragment's layout, so the activity layout must contain both ids.
        requireActivity().findViewById<TextView>(R.id.titleName).text = "用户注册"

        requireActivity().findViewById<TextView>(R.id.ivBack).setOnClickListener {
            requireActivity().onBackPressed()
        }
        setSpanAgreement()
        // The !! throws if the fragment has no context; the timer receives the send-code view, a
        // total of 60000 and a step of 1000.
        timeCount = context?.let {
            LoginActivity.Companion.TimeCount(it, fragmentView.findViewById(R.id.tvSendClick), 60000, 1000)
        }!!
    }

    private fun onViewClick() {
        //返回登录
        fragmentView.findViewById<TextView>(R.id.tvClickLogin).setOnClickListener {
            requireActivity().onBackPressed()
        }
        //注册
        fragmentView.findViewById<Button>(R.id.regButton).setOnClickListener {

            onRegister()

        }
        // 发送验证码
        fragmentView.findViewById<TextView>(R.id.tvSendClick)
            .setOnClickListener {
                // Only the picture code is checked here; the phone length is checked inside
                // getVerify.
                val graphicsPass = fragmentView.findViewById<AutoCompleteTextView>(R.id.edGraphics).text
                if (graphicsPass.trim().isEmpty()) {
                    UIHelper.showToastAsCenter(requireContext(), "图形验证码不为空")
                    return@setOnClickListener
                }
                getVerify()
            }
    }

    private fun setSpanAgreement() {
        val userProtocolSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                ActivityIntel.gotoWebView(
                    activity as Context,
                    "https://portal.example/legal/user-agreement.html", "用户协议"
                )
            }
        }
        val privacyProtocolSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                ActivityIntel.gotoWebView(
                    activity as Context,
                    "https://portal.example/legal/privacy-agreement.html", "隐私协议"
                )
            }
        }
        // The prefix 我已阅读并同意 is 7 characters long, so offset 7 is where the first bracketed title
        // begins; with a two-character logo name, that title is 1 + 2 + 5 = 8 characters and spans
        // 7 to 15.
        val noUnderlineSpan = LoginFragment.NoUnderlineSpan()
        val builder = SpannableStringBuilder()
        builder.append("我已阅读并同意")
        builder.append("《" + requireContext().getString(R.string.logo_name) + "用户协议》")
        builder.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.c73
                )
            ), 7, builder.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        ) // 第二个参数表示从几开始，第三个参数表示到几结束

        builder.setSpan(userProtocolSpan, 7, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // start records where the first title ends, so the privacy link and its colour cover only
        // the second title.
        val start = builder.length
        builder.append("《" + requireContext().getString(R.string.logo_name) + "隐私政策》")
        builder.setSpan(privacyProtocolSpan, start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.c73
                )
            ), start, builder.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        // A single span from offset 7 to the end covers both titles, so both links lose their
        // underline.
        builder.setSpan(noUnderlineSpan, 7, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod, taps on the text would not reach the ClickableSpan onClick
        // handlers.
        fragmentView.findViewById<TextView>(R.id.tvAgreement).movementMethod = LinkMovementMethod.getInstance()
        fragmentView.findViewById<TextView>(R.id.tvAgreement).text = builder
    }

    /**
     * 获取验证码值
     */
    private fun getVerify() {
        val mobile = fragmentView.findViewById<AutoCompleteTextView>(R.id.edRegisterPhone)
        // Requires exactly 11 characters, whereas onRegister accepts 11 or more.
        if (mobile.text.length != 11) {
            UIHelper.showToastAsCenter(context, "请输入正确的手机号")
            return
        }

        // Moves focus to the SMS code field so the user can type the code as soon as it arrives.
        fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginCode).isFocusable = true
        fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginCode).isFocusableInTouchMode = true
        fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginCode).requestFocus()
        fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginCode).findFocus()
// 获取验证码
        val jsonObject = JSONObject()
        jsonObject.put("phone", fragmentView.findViewById<AutoCompleteTextView>(R.id.edRegisterPhone).text)
        jsonObject.put("type", "register")
        jsonObject.put("code", fragmentView.findViewById<AutoCompleteTextView>(R.id.edGraphics).text)
        // mUuid ties the typed picture code to the captcha image the server issued.
        jsonObject.put("uuid", mUuid)
        RemoteApiClient.getVerifyCode(
            jsonObject.toString(),
            object : BaseStringCallback(requireContext()) {
                override fun succeed(response: String?): Int {
                    response?.let {
                        val smsBean =
                            GsonUtil.COMMON_GSON.gson.fromJson(it, RegisterSmsBean::class.java)
                        // Any reply code other than 200 resets the countdown, even before success
                        // is checked.
                        if (smsBean.code != 200) {
                            timeCount.onFinish()
                        }
                        if (smsBean.success) {
                            timeCount.start()
                            // This key is what onRegister later sends alongside the SMS code.
                            key = smsBean.data.key

                            UIHelper.showToastAsCenter(context, "发送成功")
                        } else {
                            UIHelper.showToastAsCenter(context, smsBean.message)
                            // On failure a new captcha is fetched, which replaces both the image
                            // and mUuid, so the user must type the new picture code before
                            // retrying.
                            PublicRequest.getImageCode(requireContext()) { base64, uuid -> initImg(base64, uuid) }
                            timeCount.onFinish()
                        }
                        // The callback returns the server's code, or -1 when the response body is
                        // null.
                        return smsBean.code
                    } ?: return -1
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    super.onError(call, e, id)
                    timeCount.onFinish()
                }
            })
    }

    /**
     * 注册
     */
    private fun onRegister() {
        val mobile = fragmentView.findViewById<AutoCompleteTextView>(R.id.edRegisterPhone)
        // Each check below shows a toast and returns early, so only fully valid input reaches the
        // request.
        if (mobile.text.length < 11) {
            UIHelper.showToastAsCenter(context, "请输入正确的手机号")
            return
        }
        val code = fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginCode)
        if (code.text.length < 6) {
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
        val pass = fragmentView.findViewById<AutoCompleteTextView>(R.id.edPwd)
        // The length is checked first and the pattern second; both failures show the same long
        // toast.
        if (pass.text.length !in 8..18) {
            Toast.makeText(
                context,
                "请设置登录密码（8-18位大、小写字母、数字、特殊符号组合）",
                Toast.LENGTH_LONG
            ).show()
            return
        }
        // The pattern needs at least one digit, one lowercase and one uppercase letter across 8 to
        // 18 characters of any kind: "Abcdefg1" matches, while "abcdefg1" fails for lack of an
        // uppercase letter.
        val regex = Pattern.compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,18}\$")
        val match = regex.matcher(pass.text)
        if (!match.matches()) {
            Toast.makeText(
                context,
                "请设置登录密码（8-18位大、小写字母、数字、特殊符号组合）",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // 注册网络请求
        val jsonObject = JSONObject()
        jsonObject.put("username", mobile.text)
        // Only the password is encrypted, with RSAUtil, before sending; the phone, code and key go
        // out as typed.
        jsonObject.put("password", RSAUtil.rsaEncode(pass.text.toString()))
        jsonObject.put("devicetype", 1)
        jsonObject.put("code", code.text)
        jsonObject.put("key", key)
        RemoteApiClient.onRegister(
            jsonObject.toString(),
            object :
                BaseStringCallback(requireContext()) {
                override fun succeed(response: String?): Int {
                    response?.let {
                        val baseHttpResponse: BaseHttpResponse<*> =
                            GsonUtil.COMMON_GSON.gson.fromJson(
                                it,
                                BaseHttpResponse::class.java
                            )
                        if (baseHttpResponse.success) {
                            // On success the screen pops back before the toast appears; on failure
                            // it stays open and shows the server message.
                            requireActivity().onBackPressed()
                            UIHelper.showToastAsCenter(context, "注册成功")
                        } else {
                            UIHelper.showToastAsCenter(context, baseHttpResponse.message)
                        }
                        return baseHttpResponse.getCode()
                    } ?: return -1
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    super.onError(call, e, id)
                    // A network error cancels the countdown.
                    timeCount.cancel()
                }
            })
    }

    /**
     * 获取图形验证码
     */
    private fun sendImgCode() {
        // The captcha is fetched once when the fragment is created and again on every tap of the
        // image.
        PublicRequest.getImageCode(requireContext()) { data, uuid -> initImg(data, uuid) }
        fragmentView.findViewById<ImageView>(R.id.ivImgCode).setOnClickListener {
            PublicRequest.getImageCode(requireContext()) { data, uuid -> initImg(data, uuid) }
        }
    }

    fun initImg(imgCode: String?, uuid: String?) {
        // mUuid is updated even when imgCode is null, so the stored uuid always follows the latest
        // reply.
        mUuid = uuid
        imgCode?.let {
            // Expects a string with a prefix before a comma, as in a data URI, and decodes only
            // the segment after the first comma; a string without a comma throws
            // IndexOutOfBoundsException here.
            val base64 = Base64.decode(it.split(",")[1], Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(base64, 0, base64.size)
            fragmentView.findViewById<ImageView>(R.id.ivImgCode).setImageBitmap(bitmap)
        }
    }

}
