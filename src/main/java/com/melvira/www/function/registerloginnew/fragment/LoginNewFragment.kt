/*
 * Drives a login screen with password and SMS-code modes, plus a branch that verifies an
 * 18-character ID number and a name and then opens a web page for the result. The view is inflated
 * once; loginType decides both how changeLoginType rearranges the shared phone and password fields
 * and which request the login button sends. An SMS login needs an earlier successful getVerify,
 * which stores the server key and starts the TimeCount countdown on the send button. Password and
 * SMS responses both go through responseLoginData, which caches the tokens and then requests user
 * info. The person or legal-person toggle slides an underline and sets entryId and, for SMS login,
 * loginMethod.
 */
package com.melvira.www.function.registerloginnew.fragment

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseApi
import com.melvira.www.base.BaseFragment
import com.melvira.www.base.WebBaseActivity
import com.melvira.www.event.LoginEvent
import com.melvira.www.function.forgetPassword.ForgetPassWordActivity
import com.melvira.www.function.login.LoginResponse
import com.melvira.www.function.registerlogin.bean.CodeResponseBean
import com.melvira.www.function.registerlogin.bean.SocialBean
import com.melvira.www.function.registerlogin.bean.SocialResponseBean
import com.melvira.www.main.MainActivity
import com.melvira.www.network.BaseStringCallback
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.public_.PublicRequest
import com.melvira.www.public_.Variable
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper
import com.zhy.http.okhttp.callback.StringCallback
import com.zhy.http.okhttp.request.RequestCall
import io.reactivex.Observable
import okhttp3.Call
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class LoginNewFragment : BaseFragment() {
    /**
     * Created in initData, which runs before onViewClick wires the send button, so getVerify never
     * reaches it before it is set.
     */
    private lateinit var timeCount: TimeCount
    /**
     * 0 is password login and 1 is SMS login; only these two are handled by changeLoginType and
     * the EventBus handler. 2 sends the login button to getSocialCode, and 3 falls through to
     * password login.
     */
    private var loginType = 0
    /**
     * Starts empty and is set only by a successful getVerify response. onSmsLogin refuses to send
     * while it is still empty.
     */
    private var key = ""
    /**
     * 0 selects the person tab and 1 the legal-person tab. It is sent as entryId, and for SMS
     * login it picks loginMethod 2 or 5.
     */
    private var loginPersonChose = 0
    private var mUuid: String? = null
    /**
     * Set after the first inflation so that later onCreateView calls return the same fragmentView,
     * with its typed text and listeners, instead of building a new one.
     */
    var start: Boolean = false
    private var showPwd = false
    private var tvPhoneNameWidth = 0
    private var tvSocialWidth = 0
    private var tvSend: TextView? = null
    /**
     * Held in a field because onResume writes it to the activity's title view; changeLoginType
     * updates it together with that view.
     */
    var title = "密码登录"
    private var lineWidth = 0
    private var current = 0
    /**
     * Holds only the most recent underline animator; each tab switch replaces it with a new one.
     */
    var animation: ObjectAnimator? = null
    var lineX = 0f
    /**
     * Left edges of the two tabs and of the underline, filled in by the post callbacks in initView
     * once layout has run. Until then they stay 0.
     */
    var tvPersonNameX = 0f
    var tvLineX = 0f
    var tvLegalPersonX = 0f
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (!start) {
            fragmentView = inflater.inflate(R.layout.fragment_login_new, container, false)
            initView()
            initData()
            onViewClick()
            start = true
        }
        // Runs on every onCreateView, not only the first, so the activity's back view gets its
        // listener again each time the view is reused.
        requireActivity().findViewById<TextView>(R.id.ivBack).setOnClickListener {
            requireActivity().finish()
        }
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Counts down over the send-code view: it disables the view while ticking and restores the
     * label and enabled state when it finishes. The fragment also calls onFinish directly to reset
     * the button after a failed request.
     */
    open class TimeCount(private val context: Context, private val tvSend: TextView, millisInFuture: Long, countDownInterval: Long) :
            CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            // 计时完毕时触发
            tvSend.setText(R.string.getCode)
            tvSend.setEnabled(true)
        }

        override fun onTick(millisUntilFinished: Long) {
            // 计时过程显示
            tvSend.setEnabled(false)
            // Integer division drops the fraction; for example 59400 ms left shows 59 before the
            // suffix.
            tvSend.setText((millisUntilFinished / 1000).toString() + "秒后重新获取")
        }


    }

    fun initData() {
        // Paired with the unregister in onDestroy. Because the start guard lets initData run only
        // once, the subscriber is registered a single time.
        EventBus.getDefault().register(this)
        // 60000 ms total with 1000 ms ticks, which is about 60 on-screen updates. The !! throws if
        // the fragment has no context at this point.
        timeCount = context?.let { TimeCount(it, fragmentView.findViewById(R.id.tvLoginSend), 60000L, 1000L) }!!
    }

    override fun onResume() {
        super.onResume()
        // Restores the title of whichever mode was last chosen, since another screen may have
        // changed the shared title view in the meantime.
        requireActivity().findViewById<TextView>(R.id.titleName).setText(title)

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Builds the agreement line with two tappable titles, applies the starting login mode and
     * records the tab positions for the underline animation.
     */
    private fun initView() {
        val userAgreement: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                ActivityIntel.gotoWebView(activity, "https://portal.example/legal/user-agreement.html", "用户协议")
            }
        }
        val privacyAgreement: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                ActivityIntel.gotoWebView(activity, "https://portal.example/legal/privacy-agreement.html", "隐私协议")
            }
        }
        // Covers both titles. When it draws, it sets the link color and turns off underlining on
        // that range.
        val noUnderlineSpan = NoUnderlineSpan()
        val builder = SpannableStringBuilder()
        builder.append("我已阅读并同意")
        val agreementTitle = "《" + requireContext().getString(R.string.logo_name) + "用户协议》"
        builder.append(agreementTitle)
        // The end of this span is inclusive, so appending privacyTitle below stretches it over the
        // second title as well. The click spans are exclusive at both ends and stay on their own
        // title. With "我已阅读并同意" being 7 chars, the first title starts at offset 7.
        builder.setSpan(
                ForegroundColorSpan(
                        ContextCompat.getColor(
                                requireContext(),
                                R.color.c73,
                        ),
                ),
                "我已阅读并同意".length,
                builder.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE,
        )
        builder.setSpan(userAgreement, "我已阅读并同意".length, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // This marks where the second title begins.
        val privacyStart = builder.length
        val privacyTitle = "《" + requireContext().getString(R.string.logo_name) + "隐私政策》"
        builder.append(privacyTitle)
        builder.setSpan(privacyAgreement, privacyStart, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(
                ForegroundColorSpan(
                        ContextCompat.getColor(
                                requireContext(),
                                R.color.c73,
                        ),
                ),
                privacyStart,
                builder.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE,
        )
        // The start is inclusive here, so text inserted at offset 7 would also get no underline.
        builder.setSpan(noUnderlineSpan, "我已阅读并同意".length, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // ClickableSpan onClick only fires when the TextView uses LinkMovementMethod.
        fragmentView.findViewById<TextView>(R.id.tvAgreement).movementMethod = LinkMovementMethod.getInstance()
        fragmentView.findViewById<TextView>(R.id.tvAgreement).text = builder
        // Applies the loginType 0 layout, with the password field, eye toggle and password hint,
        // before the user sees the screen.
        changeLoginType()
        // left is only known after layout, so reading it directly here would give 0. post defers
        // the read until the view has been laid out.
        fragmentView.findViewById<TextView>(R.id.tvPerson).post {
            tvPersonNameX = fragmentView.findViewById<TextView>(R.id.tvPerson).left.toFloat()
        }
        fragmentView.findViewById<View>(R.id.viewLine).post {
            tvLineX = fragmentView.findViewById<View>(R.id.viewLine).left.toFloat()
        }
        fragmentView.findViewById<TextView>(R.id.tvLegalPerson).post {
            tvLegalPersonX = fragmentView.findViewById<TextView>(R.id.tvLegalPerson).left.toFloat()
        }
    }

    /**
     * Wires every tap on the screen; each handler reads or changes loginType or loginPersonChose
     * and then calls a helper.
     */
    private fun onViewClick() {
        fragmentView.findViewById<TextView>(R.id.tvLoginSend)
                .setOnClickListener { v: View? -> getVerify() }
        fragmentView.findViewById<TextView>(R.id.tvLegalPerson).setOnClickListener {
            // The guard makes repeated taps on an already selected tab do nothing, so the
            // underline only moves when the selection actually changes.
            if (loginPersonChose == 0) {
                loginPersonChose = 1
                fragmentView.findViewById<TextView>(R.id.tvLegalPerson).setTextColor(Color.parseColor("#2451E0"))
                fragmentView.findViewById<TextView>(R.id.tvPerson).setTextColor(Color.parseColor("#333333"))
                // With lineX at its initial 0, the target is tvLegalPersonX minus tvPersonNameX.
                // For example, lefts of 40 and 240 move the line by translationX 200 under the
                // second tab.
                initAnimation(lineX, tvLegalPersonX + (lineX - tvPersonNameX), 250L)
            }
        }
        fragmentView.findViewById<TextView>(R.id.tvPerson).setOnClickListener {
            if (loginPersonChose == 1) {
                loginPersonChose = 0
                fragmentView.findViewById<TextView>(R.id.tvLegalPerson).setTextColor(Color.parseColor("#333333"))
                fragmentView.findViewById<TextView>(R.id.tvPerson).setTextColor(Color.parseColor("#2451E0"))
                // Reverses the same range so the line returns to its start offset under the person
                // tab.
                initAnimation(tvLegalPersonX + (lineX - tvPersonNameX), lineX, 250L)

            }
        }
        fragmentView.findViewById<ImageView>(R.id.tvPhoneName)
                .setOnClickListener {
                    // Only a tap in mode 2 does anything: it switches to 3. changeLoginType has no
                    // branch for 3, so only its image-code request runs.
                    when (loginType) {
                        3 -> {
                        }
                        2 -> {
                            loginType = 3
                            changeLoginType()
                        }
                    }

                }
        fragmentView.findViewById<Button>(R.id.loginBtn)

                .setOnClickListener {
                    when (loginType) {
                        1 -> {
                            onSmsLogin()
                        }
                        2 -> {
                            getSocialCode()
                        }
                        else -> {
                            // The keyboard is hidden only on the password path. peekDecorView can
                            // return null if the window's decor view has not been created yet,
                            // hence the check.
                            val view = requireActivity().window.peekDecorView()
                            if (view != null) {
                                val inputMethodManager = requireActivity()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
                            }
                            loginWithPwd()
                        }
                    }
                }
        fragmentView.findViewById<TextView>(R.id.tvClickDisplay)
                .setOnClickListener {
                    // Swaps the transformation method on the password field and the eye icon
                    // together, so the icon always matches the current state.
                    if (showPwd) {
                        showPwd = false
                        fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw).transformationMethod = PasswordTransformationMethod.getInstance()
                        fragmentView.findViewById<TextView>(R.id.tvClickDisplay).background = context?.let { context -> ContextCompat.getDrawable(context, R.mipmap.ic_pw_hide) }
                    } else {
                        showPwd = true
                        fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw).transformationMethod =
                                HideReturnsTransformationMethod.getInstance()
                        fragmentView.findViewById<TextView>(R.id.tvClickDisplay).background = context?.let { context -> ContextCompat.getDrawable(context, R.mipmap.ic_pw_display) }
                    }
                    // Puts the cursor back at the end of the text after the transformation method
                    // is swapped.
                    fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw).setSelection(fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw).text.length)
                }
        fragmentView.findViewById<ImageView>(R.id.ivLoginType)
                .setOnClickListener {
                    // Toggles only between password (0) and SMS (1); in modes 2 and 3 this icon
                    // does nothing.
                    when (loginType) {
                        0 -> {
                            loginType = 1
                            changeLoginType()
                        }
                        1 -> {
                            loginType = 0
                            changeLoginType()
                        }
                    }
                }
        fragmentView.findViewById<ImageView>(R.id.ivSfLogin).setOnClickListener {
            findNavController().navigate(R.id.loginFragment_to_registerFragment)
        }

    }

    private fun initAnimation(fromX: Float, toX: Float, duration: Long) {
        // Animates translationX, an offset from the line's laid-out position, not an absolute x.
        // That is why the targets are differences between left edges.
        animation = ObjectAnimator.ofFloat(fragmentView.findViewById<View>(R.id.viewLine), "translationX", fromX, toX)
        animation?.setDuration(duration)
        animation?.start()
    }

    /**
     * Unlike UnderlineSpan, this span sets the link color and removes the underline when it draws.
     */
    class NoUnderlineSpan : UnderlineSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.color = ds.linkColor
            ds.isUnderlineText = false
        }
    }

    /**
     * Reconfigures the shared fields for the current mode: edLoginPw holds the SMS code in mode 1
     * and the password in mode 0. It clears that field, updates both the title field and the
     * activity's title view, and requests an image code in every mode.
     */
    private fun changeLoginType() {
        if (loginType == 1) { // 验证码登录
            fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPhone)
                    .filters = arrayOf<InputFilter>(LengthFilter(11
            ))
            fragmentView.findViewById<TextView>(R.id.tvLoginSend).visibility = View.VISIBLE // 验证码
            fragmentView.findViewById<TextView>(R.id.tvClickDisplay).visibility = View.GONE
            fragmentView.findViewById<ImageView>(R.id.ivLoginType).setImageResource(R.mipmap.ic_pwd_login) // 右上角図示
            fragmentView.findViewById<TextView>(R.id.tvLoginType).text = "账户密码登录"   //右上角文字
            fragmentView.findViewById<TextView>(R.id.ivLine1).visibility = View.VISIBLE // 下划线
            // Digits only, to suit the 6-digit code that onSmsLogin requires.
            fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw).inputType = InputType.TYPE_CLASS_NUMBER // インプットタイプ： 番号
            fragmentView.findViewById<ImageView>(R.id.tvPhonePw).setImageResource(R.mipmap.ic_code) // 第二张マーク
            fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw)
                    .setHint("请输入验证码") // input hit 变成 验证码
            fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw)
                    .setText("") // 將输入的东西设置为空
            title = "验证码登录"
            requireActivity().findViewById<TextView>(R.id.titleName).setText("验证码登录")
            // The code is shown as plain text, unlike the password mode, which masks it.
            fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw)
                    .transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else if (loginType == 0) { // 密码登陆
            fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw).setText("")
            fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPhone)
                    .filters = arrayOf<InputFilter>(LengthFilter(11))
            fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPhone).hint = "请输入手机号"
            fragmentView.findViewById<TextView>(R.id.tvLoginSend).visibility = View.GONE
            fragmentView.findViewById<TextView>(R.id.tvLoginType).text = "验证码登录"
            fragmentView.findViewById<ImageView>(R.id.tvPhonePw).setImageResource(R.mipmap.ic_pwd_new)
            fragmentView.findViewById<ImageView>(R.id.ivLoginType).setImageResource(R.mipmap.ic_code_login)
            fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw)
                    .setHint("请输入登录密码")
            fragmentView.findViewById<TextView>(R.id.tvClickDisplay).visibility = View.VISIBLE
            fragmentView.findViewById<TextView>(R.id.ivLine1).visibility = View.VISIBLE
            // Switching back from the numeric input type, so letters can be typed in a password
            // again.
            fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw)
                    .inputType = InputType.TYPE_CLASS_TEXT
            fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw)
                    .transformationMethod = PasswordTransformationMethod.getInstance()
            title = "密码登录"
            requireActivity().findViewById<TextView>(R.id.titleName).setText("密码登录")
            fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw).setText("")
        }
        // Runs after either branch and also for modes 2 and 3; the callback ignores both values it
        // receives.
        PublicRequest.getImageCode(requireContext()) { _: String?, _: String? -> }
    }

    /**
     * Requests an SMS code for the entered phone number. Success starts the countdown and stores
     * the key that onSmsLogin sends back.
     */
    private fun getVerify() {
        // Exactly 11 characters are required, which matches the LengthFilter(11) set on the phone
        // field.
        if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPhone).text.length != 11) {
            UIHelper.showToastAsCenter(context, "请输入正确的手机号")
            return
        }
        // Moves focus to the code field so the user can type the code as soon as it arrives.
        fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw).isFocusable = true
        fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw).isFocusableInTouchMode = true
        fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw).requestFocus()
        fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw).findFocus()
        val verifyJson = JSONObject()
        verifyJson.put("phone", fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPhone).text.toString())
        verifyJson.put("type", "login")
        verifyJson.put("source", "1")
        RemoteApiClient.getVerifyCodeNew(verifyJson.toString(),
                object : StringCallback() {
                    override fun onResponse(response: String?, id: Int) {
                        val codeResponseBean = GsonUtil.COMMON_GSON.gson.fromJson(response, CodeResponseBean::class.java)
                        if (codeResponseBean.success) {
                            // The countdown starts only on success, so a failed request leaves the
                            // button usable.
                            timeCount.start()
                            key = codeResponseBean.data?.key.toString()
                            UIHelper.showToastAsCenter(context, "发送成功")
                        } else {
                            UIHelper.showToastAsCenter(context, codeResponseBean.message)
                            // Calling onFinish directly resets the label and re-enables the
                            // button, so the user can try again at once.
                            timeCount.onFinish()
                        }
                    }

                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        UIHelper.showToastAsCenter(context, "服务器出错,请检查网络")
                        timeCount.onFinish()
                    }
                })
    }


    /**
     * Sends the phone, code and stored key. The phone must be 11 characters and the code exactly
     * 6, and key must already have been set by getVerify.
     */
    private fun onSmsLogin() {
        if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPhone).text.length == 11
                && fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw).text.length == 6
        ) {
            if (key.isEmpty()) {
                UIHelper.showToastAsCenter(context, "请先获取验证码")
                return
            }
            val jsonObject = JSONObject()
            jsonObject.put("phone", fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPhone).text)
            jsonObject.put("key", key)
            jsonObject.put("code", fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw).text)
            jsonObject.put("devicetype", 1)
            // The three device strings are joined without any separator.
            jsonObject.put("equipment", Build.MANUFACTURER + Build.MODEL + Build.VERSION.RELEASE)
            if (loginPersonChose == 0) {
                jsonObject.put("loginMethod", 2)
            } else {
                jsonObject.put("loginMethod", 5)
            }
            // The tab choice is sent twice: once here as 0 or 1, and once above as loginMethod 2
            // or 5.
            jsonObject.put("entryId", loginPersonChose)
            // The loading dialog opened here is closed on both the success and error paths below.
            UIHelper.showCustomLoadingDialog(context, false)
            RemoteApiClient.onSmsLogin(jsonObject.toString(), object : BaseStringCallback(requireContext()) {
                override fun succeed(response: String?): Int {

                    responseLoginData(response)
                    UIHelper.closeCustomLoadingProgress()
                    return -1
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    super.onError(call, e, id)
                    UIHelper.closeCustomLoadingProgress()
                    // A failed login also resets the send button, so a new code can be requested
                    // right away.
                    timeCount.onFinish()
                }

            })
        } else {
            UIHelper.showToastAsCenter(context, "手机号或验证码格式不正确")
        }
    }

    /**
     * Checks the phone length, then a password that is not blank after trim, showing a different
     * toast for each failure. Only then does it post the credentials with loginMethod 1.
     */
    private fun loginWithPwd() {
        if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPhone).text.length != 11) {
            UIHelper.showToastAsCenter(context, "请输入正确的手机号")
        } else if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw)
                        .text.trim()
                        .isEmpty()) {
            UIHelper.showToastAsCenter(context, "请输入登录密码")
        } else {
            val jsonObject = JSONObject()
            jsonObject.put("username", fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPhone).text.toString())
            jsonObject.put("password", fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw).text.toString())
            jsonObject.put("devicetype", 1)
            jsonObject.put("loginMethod", 1)
            // Sends the device token held in Variable together with the credentials.
            jsonObject.put("devicetoken", Variable.DEVICETOKEN)
            jsonObject.put("sourceType", 1)
            jsonObject.put("equipment", Build.MANUFACTURER + Build.MODEL + Build.VERSION.RELEASE)
            jsonObject.put("entryId", loginPersonChose)
            UIHelper.showCustomLoadingDialog(context, false)
            RemoteApiClient.loginWithPwdNew(jsonObject.toString(), object : StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    // The response is parsed by responseLoginData on every call, with no check of
                    // the HTTP status here.
                    responseLoginData(response)
                    UIHelper.closeCustomLoadingProgress()
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    UIHelper.showToastAsCenter(context, "服务器出错,请检查网络")
                    UIHelper.closeCustomLoadingProgress()
                }
            }
            )
        }
    }

    /**
     * In this mode the phone field holds an 18-character ID number and the password field holds a
     * name. A first request checks the ID and name, and only if it succeeds is the same JSON sent
     * to getSocialCode.
     */
    private fun getSocialCode() {
        if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPhone).text.length != 18) {
            UIHelper.showToastAsCenter(context, "请输入正确的身份证号")
        } else if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw).text.isEmpty()) {
            UIHelper.showToastAsCenter(context, "请输入姓名")
        } else {
            val jsonObject = JSONObject()
            jsonObject.put("idcard", fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPhone).text)
            jsonObject.put("username", fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw).text)
            // The RequestCall is built inside map and run in subscribe, on whatever threads the
            // BaseApi scheduler transformer sets up.
            Observable.just(jsonObject.toString())
                    .map { jsonString: String ->
                        RemoteApiClient.getSocialUserInfoCode(jsonString)
                    }
                    .compose(BaseApi.getScheduler(requireContext()))
                    .subscribe { request: RequestCall ->
                        request.execute(object : StringCallback() {
                            override fun onResponse(response: String?, id: Int) {
                                val socialUserInfoCodeResponseBean = GsonUtil.COMMON_GSON.gson.fromJson(response, SocialResponseBean::class.java)
                                if (socialUserInfoCodeResponseBean?.success!!) {
                                    // The second request reuses the jsonObject captured from the
                                    // outer scope, so it carries the same idcard and username.
                                    RemoteApiClient.getSocialCode(jsonObject.toString()).execute(object : StringCallback() {
                                        override fun onResponse(response: String?, id: Int) {
                                            responseSocialData(response)
                                        }

                                        override fun onError(call: Call?, e: Exception?, id: Int) {
                                            UIHelper.showToastAsCenter(context, "服务器出错,请检查网络")
                                        }
                                    })
                                } else {
                                    // A failed first check shows a fixed message and never sends
                                    // the second request.
                                    UIHelper.showToastAsCenter(context, "您还未申领实体社保卡 ，请更换登陆方式")
                                }
                            }

                            override fun onError(call: Call?, e: Exception?, id: Int) {
                                UIHelper.showToastAsCenter(context, "服务器出错,请检查网络")
                            }
                        })
                    }
        }
    }

    /**
     * The message field of the response is itself a JSON string. It is parsed again into
     * SocialBean, and its resp value is handed to WebBaseActivity for a result.
     */
    internal fun responseSocialData(response: String?) {
        val socialUserInfoCodeResponseBean = GsonUtil.COMMON_GSON.gson.fromJson(response, SocialResponseBean::class.java)
        if (socialUserInfoCodeResponseBean?.success!!) {
            val socialBean = GsonUtil.COMMON_GSON.gson.fromJson(socialUserInfoCodeResponseBean.message, SocialBean::class.java)
            WebBaseActivity.startForResult(this@LoginNewFragment, socialBean.resp, "社保卡登录", "")
        } else {
            UIHelper.showToastAsCenter(context, socialUserInfoCodeResponseBean.message)
        }
    }

    /**
     * Handles both password and SMS login responses. Code 501 opens the reset-password screen and
     * does not look at success; otherwise success caches the tokens and fetches the user info, and
     * failure shows the server's message.
     */
    private fun responseLoginData(response: String?) {
        val loginResponse = GsonUtil.COMMON_GSON.gson.fromJson(response, LoginResponse::class.java)
        if (loginResponse?.code != null && loginResponse.code == 501) {
            //跳转重置密码
            ForgetPassWordActivity.start(requireContext(), "重置密码")
        } else {
            try {
                if (loginResponse?.success!!) {
                    // 保存 accessToken
                    CacheUtils.putString(AppBaseContext.mContext, "accessToken",
                            loginResponse.data?.accessToken)
                    CacheUtils.putString(AppBaseContext.mContext, "isFirst_sms",
                            loginResponse.data?.isFirst)
                    CacheUtils.putString(AppBaseContext.mContext, "token_type",
                            loginResponse.data?.tokenType)
                    CacheUtils.putString(AppBaseContext.mContext, "refreshToken",
                            loginResponse.data?.refreshToken)
                    CacheUtils.putString(AppBaseContext.mContext, "scope",
                            loginResponse.data?.scope)
                    //更新accessToken
                   MainActivity.setToken(loginResponse.data?.accessToken.toString())
                    // Runs only after MainActivity has received the new access token.
                    PublicRequest.getUserInfo(requireContext())
                } else {
                    UIHelper.showToastAsCenter(context, loginResponse.message)
                }
            } catch (e: Exception) {
                // Any exception in the block ends here; the access token is written again if the
                // response carried one.
                e.printStackTrace()
                CacheUtils.putString(AppBaseContext.mContext, "accessToken",
                        loginResponse?.data?.accessToken)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun change(event: LoginEvent) {
        if (event.type == "0") {
            loginType = 0
            changeLoginType()
        } else if (event.type == "1") {
            loginType = 1
            changeLoginType()
        }
    }
}
