/*
 * Runs a login screen that has four modes, held in loginType: password (0), SMS code (1),
 * social-security card (2) and phone password (3). The input fields edLoginPhone and edLoginPw are
 * shared by all modes, and changeLoginType relabels and refilters them on each switch. Every
 * switch also requests a new image captcha, and initImg stores its uuid in mUuid, which the SMS
 * send and the password login must send back. The login button picks onSmsLogin, getSocialCode or
 * loginWithPwd by mode, and SMS login only proceeds after getVerify has stored a key. Server
 * replies end in responseLoginData, which caches the tokens, or in responseSocialData, which opens
 * a web page.
 */
package com.melvira.www.function.registerlogin.fragment

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseApi
import com.melvira.www.base.BaseFragment
import com.melvira.www.base.WebBaseActivity
import com.melvira.www.function.forgetPassword.ForgetPassWordActivity
import com.melvira.www.function.login.LoginActivity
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
import com.melvira.www.util.DimenUtil
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.RSAUtil
import com.melvira.www.util.UIHelper
import com.zhy.http.okhttp.callback.StringCallback
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_login.view.*
import okhttp3.Call
import org.json.JSONObject

class LoginFragment : BaseFragment() {

    /**
     * Current mode. 0 is password, 1 is SMS code, 2 is social-security card and 3 is phone
     * password. Each value changes how changeLoginType lays out the form and which request the
     * login button sends.
     */
    private var loginType: Int = 0
    /**
     * Assigned in initData. The send-code flow calls start() on success and onFinish() on failure,
     * so reading it before initData has run throws.
     */
    private lateinit var timeCount: LoginActivity.Companion.TimeCount
    private var tvSend: TextView? = null
    /**
     * Tracks whether the password field currently shows plain text. Only the eye button flips it.
     */
    private var showPwd: Boolean = false
    /**
     * The uuid of the captcha image now on screen. The server pairs it with the typed image code,
     * so each new image replaces it.
     */
    private var mUuid: String? = null
    private var current: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The start flag keeps inflation, the first captcha request and all listener setup to one
        // run per fragment instance. When the fragment is shown again, for example after
        // navigating back, the existing fragmentView is returned as it is.
        if (!start) {
            fragmentView = inflater.inflate(R.layout.fragment_login, container, false)
            sendImgCode()
            initView()
            initData()
            onViewClick()
            start = true
        }

        // This sits outside the start guard, so the activity's back button is rebound on every
        // view creation.
        requireActivity().findViewById<TextView>(R.id.ivBack).setOnClickListener {
            requireActivity().finish()
        }
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    fun initData() {
        // The send button and the values 60000 and 1000 are passed to TimeCount. The !! throws if
        // the fragment has no context at this point.
        timeCount = context?.let { LoginActivity.Companion.TimeCount(it, fragmentView.tvLoginSend, 60000, 1000) }!!

    }

    /**
     * Set true at the end of the first onCreateView.
     */
    var start = false
    private fun initView() {

        // Starts in password mode (loginType 0), to match changeLoginType below.
        requireActivity().findViewById<TextView>(R.id.titleName).text = "密码登录"

        //设置文件协议
        val agreementSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                ActivityIntel.gotoWebView(
                    activity,
                    "https://portal.example/legal/user-agreement.html",
                    "用户协议"
                )
            }
        }
        val privacySpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                ActivityIntel.gotoWebView(
                    activity,
                    "https://portal.example/legal/privacy-agreement.html",
                    "隐私协议"
                )
            }
        }
        // Removes the underline that ClickableSpan draws by default.
        val noUnderlineSpan = NoUnderlineSpan()
        val ss = SpannableStringBuilder()
        ss.append("我已阅读并同意")
        ss.append("《" + requireContext().getString(R.string.logo_name) + "用户协议》")

        // Offset 7 is the length of the seven-character lead-in text, so the span starts at the
        // first opening bracket. The end is inclusive, so the privacy title appended later also
        // falls inside this colour span.
        ss.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.c73)),
            7,
            ss.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )

        // The click span uses exclusive ends so it stays on the first title only. If logo_name
        // were one character, this span would cover 7..14.
        ss.setSpan(agreementSpan, 7, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Records where the second title begins. In the one-character example this is 14, and the
        // privacy span then covers 14..21.
        val length = ss.length
        ss.append("《" + requireContext().getString(R.string.logo_name) + "隐私政策》")

        ss.setSpan(privacySpan, length, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.c73)),
            length,
            ss.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // A single span from 7 to the end strips the underline from both titles.
        ss.setSpan(noUnderlineSpan, 7, ss.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is required for ClickableSpan.onClick to fire on taps.
        fragmentView.tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        fragmentView.tvAgreement.text = ss
//        变更登录类型
        changeLoginType()

        // post runs after layout, so measuredWidth and left are real values here. Read any earlier
        // and they would be 0.
        fragmentView.tvPhoneName.post {
            tvPhoneNameWidth = fragmentView.tvPhoneName.measuredWidth
            lineWidth = DimenUtil.dp2px(41f)
            lineInitOffSetX = (tvPhoneNameWidth - lineWidth).toFloat() / 2

            // lineX is still 0 at this point, since it is assigned two lines below. The line
            // therefore starts shifted by the centring offset alone.
            fragmentView.viewLine.translationX = lineX + lineInitOffSetX
            tvPhoneNameX = fragmentView.tvPhoneName.left.toFloat()
            lineX = DimenUtil.dp2pxF(24f)

        }
        // Captures the social tab's size and position for the animation in changeLoginType branch
        // 2.
        fragmentView.tvSocial.post {
            tvSocialWidth = fragmentView.tvSocial.measuredWidth
            tvSocialX = fragmentView.tvSocial.left.toFloat()

        }

    }

    /**
     * Applies the text paint's link colour and turns off underlining. It is attached over the
     * clickable titles.
     */
    class NoUnderlineSpan : UnderlineSpan() {

        override fun updateDrawState(ds: TextPaint) {

            ds.color = ds.linkColor

            ds.isUnderlineText = false

        }

    }

    private fun onViewClick() {

        // The image code is checked here, but the phone length is checked later in getVerify. Both
        // must pass before an SMS code is requested.
        fragmentView.tvLoginSend.setOnClickListener {
            // The !! throws if the field's text is null.
            val imageCode = fragmentView.edGraphics.text!!.trim()
            if (imageCode.isNotEmpty()) {
                getVerify()
            } else {

                UIHelper.showToastAsCenter(requireContext(), "图形验证码不为空")

            }
        }
//        点击社保卡登陆
        fragmentView.tvSocial.setOnClickListener {
            // Tapping the social tab has no effect if social mode is already active.
            if (loginType != 2) {
                loginType = 2
                changeLoginType()
            }
        }
//        点击手机号登陆
        fragmentView.tvPhoneName.setOnClickListener {
            // Only leaves social mode. From mode 0 or 1, tapping the phone tab does nothing,
            // because loginType == 2 already excludes 3.
            if (loginType != 3 && loginType == 2) {

                loginType = 3
                changeLoginType()
            }
        }
//        立即注册
        fragmentView.tvClickRegister.setOnClickListener {

            findNavController().navigate(R.id.loginFragment_to_registerFragment)
        }
//        忘记密码
        fragmentView.tvClickForgetPw.setOnClickListener {
            context?.let { it1 -> ForgetPassWordActivity.start(it1, "忘记密码") }
        }
        // Modes 0 and 3 share the password path. Mode 1 sends the SMS login, and mode 2 starts the
        // two-step card check.
        fragmentView.loginBtn.setOnClickListener {
            if (loginType == 1) {
                onSmsLogin()
            } else if (loginType == 2) {
                getSocialCode()
            } else {
                // peekDecorView returns null if the window has no decor yet. The keyboard is
                // hidden through the decor view's window token only when it exists.
                var view = requireActivity().window.peekDecorView()
                if (view != null) {
                    var inputManager =
                        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(view.windowToken, 0)
                }
                loginWithPwd()
            }
        }
        // Toggles between SMS mode (1) and password mode (0). Entering SMS from any other mode
        // hides the tab underline and the social tab. Leaving SMS shows them again.
        fragmentView.tvClickCutMode.setOnClickListener {
            if (loginType != 1) {
                // Slides the underline back under the phone tab before hiding it. The target uses
                // the same formula as changeLoginType branch 3.
                initAnimation(fragmentView.viewLine.translationX, tvPhoneNameX - lineX + lineInitOffSetX, 250)
                fragmentView.viewLine.visibility = View.GONE
                fragmentView.tvSocial.visibility = View.GONE
                context?.let { it1 ->
                    ContextCompat.getColor(it1, R.color.c_33).let { it2 ->
                        fragmentView.tvPhoneName.setTextColor(it2)
                    }
                }
                context?.let { it1 ->
                    ContextCompat.getColor(it1, R.color.c_cc).let { it2 ->
                        fragmentView.tvSocial.setTextColor(it2)
                    }
                }
                // Both inputs are cleared so values from one mode do not carry over into the
                // other's request.
                fragmentView.edLoginPw.setText("")
                fragmentView.edLoginPhone.setText("")
                loginType = 1
                changeLoginType()
            } else {
                if (loginType != 0) {
                    fragmentView.viewLine.visibility = View.VISIBLE
                    fragmentView.tvSocial.visibility = View.VISIBLE
                    context?.let { it1 ->
                        ContextCompat.getColor(it1, R.color.c_blue_73FF).let { it2 ->
                            fragmentView.tvPhoneName.setTextColor(it2)
                        }

                    }
                    fragmentView.edLoginPw.setText("")
                    fragmentView.edLoginPhone.setText("")
                    loginType = 0
                    changeLoginType()
                }
            }
        }
        // Swaps the password field between masked and plain text, and swaps the eye icon with it.
        fragmentView.tvClickDisplay.setOnClickListener {
            if (showPwd) {
                showPwd = false;
                fragmentView.edLoginPw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                fragmentView.tvClickDisplay.background = context?.let { it1 ->
                    ContextCompat.getDrawable(
                        it1, R.mipmap.ic_pw_hide
                    )
                }
            } else {
                showPwd = true;
                fragmentView.edLoginPw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                fragmentView.tvClickDisplay.background = context?.let { it1 ->
                    ContextCompat.getDrawable(
                        it1, R.mipmap.ic_pw_display
                    )
                }
            }
            // Puts the cursor back at the end of the text after the transformation changes.
            fragmentView.edLoginPw.setSelection(fragmentView.edLoginPw.text.length);
        }

    }

    var animation: ObjectAnimator? = null
    /**
     * Animates the underline's translationX from startX to endX. Each call stores its new animator
     * in the animation field.
     */
    private fun initAnimation(startX: Float, endX: Float, duration: Long) {
        animation = ObjectAnimator.ofFloat(fragmentView.viewLine, "translationX", startX, endX)
        animation?.duration = duration
        animation?.start()
    }

    //    验证码
    private var key: String = ""

    // 验证码
    private fun onSmsLogin() {
        // Requires an 11-character phone and a 6-character code before anything else is checked.
        if (fragmentView.edLoginPhone.text.toString().length == 11 && fragmentView.edLoginPw.text.toString().length == 6) {
            // key is filled only by a successful getVerify response, so this stops a login attempt
            // before any code has been sent.
            if (key.isEmpty()) {
                UIHelper.showToastAsCenter(context, "请先获取验证码")
                return
            }
            val jsonObject = JSONObject()
            jsonObject.put("phone", fragmentView.edLoginPhone.text)
            jsonObject.put("devicetype", 1)
            jsonObject.put("code", fragmentView.edLoginPw.text)
            jsonObject.put("key", key)
            jsonObject.put("uuid", mUuid)
            jsonObject.put("deviceModel", Build.MANUFACTURER + Build.MODEL + Build.VERSION.RELEASE)
            // On success, the reply goes to the shared login handler. On error, the countdown's
            // onFinish is called.
            RemoteApiClient.onSmsLogin(jsonObject.toString(), object : BaseStringCallback(requireContext()) {
                override fun succeed(response: String?): Int {
                    responseLoginData(response)
                    return -1
                }

                override fun onError(call: Call?, e: Exception?, i: Int) {
                    super.onError(call, e, i)
                    timeCount.onFinish()
                }

            })

        } else {
            UIHelper.showToastAsCenter(context, "手机号或验证码格式不正确")
        }
    }

    /**
     * Reconfigures the shared form for the new loginType. Branches 2 and 3 also move the underline
     * and recolour the tabs. Every branch then requests a new captcha.
     */
    private fun changeLoginType() {
        if (loginType == 0) {//密码登陆
            fragmentView.tvLoginSend.visibility = View.GONE
            fragmentView.tvSocial.visibility = View.VISIBLE
            fragmentView.Graphics.visibility = View.VISIBLE
            fragmentView.ivLine1.visibility = View.VISIBLE
            fragmentView.tvClickDisplay.visibility = View.VISIBLE
            fragmentView.edLoginPw.inputType = InputType.TYPE_CLASS_TEXT
            fragmentView.tvPhonePw.text = "登录密码"
            fragmentView.edLoginPw.hint = "请输入登录密码"
            fragmentView.tvClickCutMode.text = "短信登录"
            requireActivity().findViewById<TextView>(R.id.titleName).text = "密码登录"
            fragmentView.edLoginPw.setText("")

            // Password mode always starts masked and shows the hidden-eye icon, whatever showPwd
            // was before.
            fragmentView.edLoginPw.transformationMethod = PasswordTransformationMethod.getInstance()//默认密文显示
            fragmentView.tvClickDisplay.background = context?.let { it1 ->
                ContextCompat.getDrawable(
                    it1, R.mipmap.ic_pw_hide
                )
            }

        } else if (loginType == 1) {//手机验证码登陆
            // Limits the first field to 11 characters, the phone length that getVerify and
            // onSmsLogin check.
            fragmentView.edLoginPhone.filters = arrayOf(InputFilter.LengthFilter(11))
            fragmentView.tvLoginSend.visibility = View.VISIBLE
            fragmentView.tvClickDisplay.visibility = View.GONE
            fragmentView.Graphics.visibility = View.VISIBLE
            fragmentView.ivLine1.visibility = View.VISIBLE
            fragmentView.edLoginPw.inputType = InputType.TYPE_CLASS_NUMBER
            fragmentView.tvPhonePw.text = "验证码"
            fragmentView.edLoginPw.hint = "请输入验证码"
            fragmentView.edLoginPw.setText("")
            fragmentView.tvClickCutMode.text = "密码登录"
            requireActivity().findViewById<TextView>(R.id.titleName).text = "验证码登录"
            fragmentView.edLoginPw.transformationMethod = HideReturnsTransformationMethod.getInstance();
        } else if (loginType == 2) {//社保卡登录
            // Moves the line under the social tab. For example, with tvSocialX 400, lineX 72,
            // offset 38.5 and a tab 200 wide: 400-72-38.5+(200-123)/2 = 327.5. The last term is
            // integer division.
            initAnimation(fragmentView.viewLine.translationX, tvSocialX - lineX - lineInitOffSetX + (tvSocialWidth - lineWidth) / 2, 250)
            context?.let { it1 ->
                ContextCompat.getColor(it1, R.color.c_blue_73FF).let { it2 ->
                    fragmentView.tvSocial.setTextColor(it2)
                }
            }
            context?.let { it1 ->
                ContextCompat.getColor(it1, R.color.c_cc).let { it2 ->
                    fragmentView.tvPhoneName.setTextColor(it2)
                }

            }

            // The first field now takes the 18-character ID number checked in getSocialCode. The
            // second field takes the name.
            fragmentView.edLoginPhone.filters = arrayOf(InputFilter.LengthFilter(18))
            fragmentView.Graphics.visibility = View.GONE
            fragmentView.edLoginPhone.hint = "请输入身份证号"
            fragmentView.tvPhonePw.text = "姓名"
            fragmentView.edLoginPw.hint = "请输入姓名"
            fragmentView.tvClickDisplay.visibility = View.GONE
            fragmentView.edLoginPw.inputType = InputType.TYPE_CLASS_TEXT
            requireActivity().findViewById<TextView>(R.id.titleName).text = "社保卡登录"
            fragmentView.edLoginPw.transformationMethod = HideReturnsTransformationMethod.getInstance();
            fragmentView.edLoginPw.setText("")
            fragmentView.edLoginPhone.setText("")

        } else if (loginType == 3) {//手机号登陆
            // The target is tvPhoneNameX - lineX + offset. With tvPhoneNameX 72 and lineX 72, this
            // gives 38.5, the underline's centred position under the phone tab.
            initAnimation(fragmentView.viewLine.translationX, tvPhoneNameX - lineX + lineInitOffSetX, 250)
            fragmentView.edLoginPw.setText("")
            context?.let { it1 ->
                ContextCompat.getColor(it1, R.color.c_blue_73FF).let { it2 ->
                    fragmentView.tvPhoneName.setTextColor(it2)
                }
            }
            context?.let { it1 ->
                ContextCompat.getColor(it1, R.color.c_cc).let { it2 ->
                    fragmentView.tvSocial.setTextColor(it2)
                }
            }

            fragmentView.edLoginPhone.filters = arrayOf(InputFilter.LengthFilter(11))
            fragmentView.edLoginPhone.hint = "请输入手机号"
            fragmentView.tvPhonePw.text = "登录密码"
            fragmentView.edLoginPw.hint = "请输入登录密码"
            fragmentView.tvClickDisplay.visibility = View.VISIBLE
            fragmentView.Graphics.visibility = View.VISIBLE
            fragmentView.ivLine1.visibility = View.VISIBLE
            fragmentView.edLoginPw.inputType = InputType.TYPE_CLASS_TEXT
            fragmentView.edLoginPw.transformationMethod = PasswordTransformationMethod.getInstance()//默认密文显示
            requireActivity().findViewById<TextView>(R.id.titleName).text = "密码登录"
            fragmentView.edLoginPw.setText("")

            fragmentView.edLoginPhone.setText("")

        }

        // Runs for every mode, including social, where the captcha row is hidden. The result
        // refreshes mUuid and the captcha image.
        PublicRequest.getImageCode(requireContext()) { base64: String?, uuid: String? ->
            this.initImg(base64, uuid)
        }

    }

    private fun getVerify() {
        // The SMS code is sent only for an 11-character phone field.
        if (fragmentView.edLoginPhone.text.length != 11) {
            UIHelper.showToastAsCenter(
                context,
                "请输入正确的手机号"
            )
            return
        }
        // 输入框可聚集
        fragmentView.edLoginPw.isFocusable = true
//         触摸聚焦
        fragmentView.edLoginPw.isFocusableInTouchMode = true
//            请求焦点
        fragmentView.edLoginPw.requestFocus()
        // The code field has just been made focusable and given focus, ready for the code the user
        // will type.
        fragmentView.edLoginPw.findFocus()
        // The request body is built by string templates. It carries the phone, the fixed type
        // "login", the current captcha uuid and the trimmed image code.
        RemoteApiClient.getVerifyCode(
            "{\"phone\":\"${fragmentView.edLoginPhone.text}\",\"type\":\"login\",\"uuid\":\"${mUuid}\",\"code\":\"${fragmentView.edGraphics.text.trim()}\"}",
            object : StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    val responseBean = GsonUtil.COMMON_GSON.getGson().fromJson(response, CodeResponseBean::class.java)
                    // On success, the countdown starts and the returned key is saved for
                    // onSmsLogin.
                    if (responseBean.success) {
                        timeCount.start()
                        // If data is null, the call still produces a non-empty string, so later
                        // key.isEmpty() checks will not catch it.
                        key = responseBean.data?.key.toString()
                        UIHelper.showToastAsCenter(
                            context, "发送成功"
                        )

                    } else {
                        UIHelper.showToastAsCenter(
                            context,
                            responseBean.message
                        )
                        // After a rejection, a new captcha is fetched so the user can retry with a
                        // new image and uuid.
                        PublicRequest.getImageCode(requireContext()) { base64: String?, uuid: String? -> initImg(base64, uuid) }

                        timeCount.onFinish()
                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    UIHelper.showToastAsCenter(
                        context, "服务器出错,请检查网络"
                    )
                    timeCount.onFinish()
                }
            })
    }

    //    密码登录
    private fun loginWithPwd() {
        // The checks run in order: phone length, then image code, then password. Only the first
        // failure is shown as a toast.
        if (fragmentView.edLoginPhone.text.length != 11) {
            UIHelper.showToastAsCenter(
                context,
                "请输入正确的手机号"
            )
            return
        }
        if (fragmentView.edGraphics.text.trim().isEmpty()) {
            UIHelper.showToastAsCenter(context, "请输入图形验证码")
            return
        }
        if (fragmentView.edLoginPw.text.trim().isEmpty()) {
            UIHelper.showToastAsCenter(context, "请输入登录密码")
            return
        }
        val jsonObject = JSONObject()
        // The phone and password go through RSAUtil.rsaEncode. The image code and uuid are sent as
        // entered.
        jsonObject.put("username", RSAUtil.rsaEncode(fragmentView.edLoginPhone.text.toString()))
        jsonObject.put("password", RSAUtil.rsaEncode(fragmentView.edLoginPw.text.toString()))
        jsonObject.put("devicetype", 1)
        jsonObject.put("code", fragmentView.edGraphics.text.toString())
        jsonObject.put("uuid", mUuid)
        jsonObject.put("devicetoken", Variable.DEVICETOKEN)
        jsonObject.put("deviceModel", Build.MANUFACTURER + Build.MODEL + Build.VERSION.RELEASE)
        // The loading dialog opened here is closed in both onResponse and onError.
        UIHelper.showCustomLoadingDialog(context, false)
        RemoteApiClient.loginWithPwd(jsonObject.toString(), object : StringCallback() {
            // The reply is parsed and handled before the dialog closes.
            override fun onResponse(response: String?, id: Int) {
                responseLoginData(response)
                UIHelper.closeCustomLoadingProgress()
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                UIHelper.showToastAsCenter(
                    context, "服务器出错,请检查网络"
                )
                UIHelper.closeCustomLoadingProgress()
            }

        })
    }


    private fun getSocialCode() {
        // An ID number of exactly 18 characters and a non-empty name are required.
        if (fragmentView.edLoginPhone.text.length != 18) {
            UIHelper.showToastAsCenter(context, "请输入正确的身份证号")
            return
        }
        if (fragmentView.edLoginPw.text.isEmpty()) {
            UIHelper.showToastAsCenter(context, "请输入姓名")
            return
        }

        //验证身份信息
        val jsonObject = JSONObject()
        jsonObject.put("idcard", fragmentView.edLoginPhone.text)
        jsonObject.put("username", fragmentView.edLoginPw.text)
        // The request is built inside map, and BaseApi.getScheduler sets the scheduling. The
        // callback then runs execute.
        Observable.just(jsonObject.toString()).map {
            RemoteApiClient.getSocialUserInfoCode(it)
        }.compose(BaseApi.getScheduler(requireContext())).subscribe(Consumer {
            it.execute(object : StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    val responseBean = GsonUtil.COMMON_GSON.getGson().fromJson(response, SocialResponseBean::class.java)
//            判断是否认证
                    if (responseBean!!.success!!) {
                        // The same idcard and username body is reused. This second call is made
                        // only when the first reply's success is true.
                        RemoteApiClient.getSocialCode(jsonObject.toString()).execute(object : StringCallback() {
                            override fun onResponse(response: String?, id: Int) {
                                responseSocialData(response)
                            }

                            override fun onError(call: Call?, e: Exception?, id: Int) {
                                UIHelper.showToastAsCenter(
                                    context, "服务器出错,请检查网络"
                                )
                            }

                        })


                    } else {
                        // A false success means the card check failed, and the user is asked to
                        // choose another login mode.
                        UIHelper.showToastAsCenter(
                            context,
                            "您还未申领实体社保卡 ，请更换登陆方式"
                        )
                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    UIHelper.showToastAsCenter(
                        context, "服务器出错,请检查网络"
                    )
                }
            })
        })


    }

    /**
     * Parses the final social reply. The !! on success throws if that field is null or the body
     * parses to null.
     */
    fun responseSocialData(response: String?) {
        val responseBean = GsonUtil.COMMON_GSON.getGson().fromJson(response, SocialResponseBean::class.java)
        if (responseBean!!.success!!) {
            // The message field itself holds JSON. Its resp value becomes the page that
            // WebBaseActivity opens for result.
            val socialBean = GsonUtil.COMMON_GSON.getGson().fromJson(responseBean.message, SocialBean::class.java)
            WebBaseActivity.startForResult(this, socialBean.resp, "社保卡登录", "")
        } else {
            UIHelper.showToastAsCenter(context, responseBean.message)
        }
    }

    //    响应并缓存
    private fun responseLoginData(response: String?) {
        // Used by both the SMS and the password login replies.
        val loginResponse = GsonUtil.COMMON_GSON.getGson().fromJson(response, LoginResponse::class.java)
        // A code of 501 sends the user to the reset password screen instead of processing the
        // login. Any other value, including a null parse result, goes to the try block.
        if (loginResponse?.code != 501) {
            try {
                // If the parse result is null, the !! throws, and the catch below stores whatever
                // access token is present (possibly null).
                if (loginResponse!!.success) {

                    // The four token fields are cached under fixed keys. A missing data object
                    // stores null values.
                    CacheUtils.putString(
                        AppBaseContext.mContext,
                        "accessToken",
                        loginResponse.data?.accessToken
                    )
                    CacheUtils.putString(
                        AppBaseContext.mContext,
                        "token_type",
                        loginResponse.data?.tokenType
                    )
                    CacheUtils.putString(
                        AppBaseContext.mContext,
                        "refreshToken",
                        loginResponse.data?.refreshToken
                    )
                    CacheUtils.putString(AppBaseContext.mContext, "scope", loginResponse.data?.scope)
                    // The access token is also passed to MainActivity. If it is null, the string
                    // "null" is passed.
                    MainActivity.setToken(loginResponse.data?.accessToken.toString())
//                获取用户信息
                    PublicRequest.getUserInfo(requireContext())
                } else {
                    UIHelper.showToastAsCenter(context, loginResponse.message)
                    // After a failed login, a new captcha is fetched so the next attempt sends a
                    // fresh uuid and image code.
                    PublicRequest.getImageCode(requireContext()) { base64: String?, uuid: String? -> initImg(base64, uuid) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                CacheUtils.putString(
                    AppBaseContext.mContext,
                    "accessToken",
                    loginResponse?.data?.accessToken
                )
            }
        } else {
            // requireContext throws if the fragment is detached when the reply arrives.
            ForgetPassWordActivity.start(requireContext(), "重置密码")
        }
    }

    /**
     * Results from the social web page arrive here. Only the base class handles them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    //请求图形验证码
    private fun sendImgCode() {
        // Loads the first captcha when the view is created. Tapping the image requests a
        // replacement.
        PublicRequest.getImageCode(requireContext()) { base64: String?, uuid: String? -> initImg(base64, uuid) }
        fragmentView.ivImgCode.setOnClickListener {
            //重新获取图形验证码
            PublicRequest.getImageCode(requireContext()) { base64: String?, uuid: String? -> initImg(base64, uuid) }
        }
    }

    //    负责显示图形验证码
    fun initImg(base64: String?, uuid: String?) {
        // The uuid is replaced even when base64 is null, in which case the old image stays on
        // screen.
        mUuid = uuid
        if (null != base64) {
            // Expects a "prefix,payload" string and decodes the part after the first comma. For
            // example, "data:image/png;base64,AAAA" decodes "AAAA". A string with no comma throws
            // at index 1.
            val bytes = Base64.decode(base64.split(",").toTypedArray()[1], Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            fragmentView.ivImgCode.setImageBitmap(bitmap)
        }
    }


    /**
     * Layout positions used by the underline animations. lineX is set in the tvPhoneName post
     * block, the tvSocial values in the tvSocial post block, and all of them stay 0 until those
     * blocks have run after layout.
     */
    var lineX: Float = 0f
    var tvPhoneNameX: Float = 0f
    var lineInitOffSetX: Float = 0f
    private var lineWidth: Int = 0
    private var tvPhoneNameWidth = 0
    private var tvSocialWidth = 0
    var tvSocialX: Float = 0f

}
