/*
 * Runs login by SMS verification code for a screen that opens without a signed-in phone, using a
 * captcha image, an SMS code request and a login call. On start it sets up the phone-and-code form
 * and the countdown, reads tranId from the host activity's intent, loads the captcha and wires the
 * click handlers. getVerify stores the server's key and the phone number it was sent for.
 * onMatchCode reads both and sends them with the typed code and tranId. A successful login caches
 * the tokens, then getUserInfo caches the profile, posts a refresh event, opens the user info
 * screen and finishes the host activity.
 */
package com.melvira.www.function.registerlogin.noPhoneLogin

import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseApi
import com.melvira.www.base.BaseFragment
import com.melvira.www.function.login.LoginActivity
import com.melvira.www.function.login.LoginResponse
import com.melvira.www.function.registerlogin.bean.CodeResponseBean
import com.melvira.www.main.MainActivity
import com.melvira.www.main.user.model.UserResponse
import com.melvira.www.network.BaseStringCallback
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.public_.Variable
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper
import com.zhy.http.okhttp.callback.StringCallback
import com.zhy.http.okhttp.request.RequestCall

import io.reactivex.Observable
import io.reactivex.functions.Function

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * @description:免手机号登录
 */
class NoPhoneLoginFragment : BaseFragment() {

    /**
     * Whether both input fields currently show plain text; each tap on tvClickDisplay flips it and
     * swaps the icon to match.
     */
    private var showPwd = false
    /**
     * Read by changePwdType and by the login button, and both act only when it is 0.
     */
    private var type = 0
    /**
     * Empty until a verify-code request succeeds; onMatchCode refuses to log in while it is empty
     * and otherwise sends it with the login request.
     */
    private var key = ""
    private var phone = ""      //获取验证码时填写的手机号
    /**
     * Taken from the host activity's intent in initData and passed unchanged to cardAndPhoneLogin.
     */
    private var tranId = ""
    /**
     * Created in initData; onViewClick is wired after that, so getVerify's callbacks can use it.
     */
    private lateinit var timeCount: LoginActivity.Companion.TimeCount

    /**
     * Every other method finds its views through getFragmentView on the view stored here, so they
     * can only run after this.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_nophone_login, container, false)
        return fragmentView
    }

    /**
     * onViewClick runs last, so no click can reach getVerify or onMatchCode before timeCount and
     * tranId are set.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        sendImgCode()
        onViewClick()
    }

    fun initData() {
        // The countdown is bound to the tvSend view, the same view that triggers getVerify.
        timeCount = LoginActivity.Companion.TimeCount(context!!, getFragmentView().findViewById(R.id.tvSend), 60000, 1000)

        // The hosting intent must carry a tranId extra; without it this line throws.
        tranId = requireActivity().intent.getStringExtra("tranId")!!

    }

    private fun initView() {
        // These views are looked up in the activity, not in the fragment's own layout.
        requireActivity().findViewById<TextView>(R.id.titleName).text = "手机验证"
        requireActivity().findViewById<TextView>(R.id.ivBack).setOnClickListener { requireActivity().finish() }
        changePwdType()
    }


    private fun onViewClick() {
        //获取验证码
        getFragmentView().findViewById<TextView>(R.id.tvSend).setOnClickListener {
            // Only the captcha is checked here, after trimming; the phone number is checked inside
            // getVerify.
            val code = getFragmentView().findViewById<AutoCompleteTextView>(R.id.edGraphics).text
            if (code.trim().isNotEmpty()) {
                getVerify()
            } else {
                UIHelper.showToastAsCenter(requireContext(), "图形验证码不为空")
            }
        }
        //登录
        getFragmentView().findViewById<Button>(R.id.btn).setOnClickListener {
            // type is only ever 0 in this class, so the button always runs onMatchCode.
            when (type) {
                0 -> onMatchCode()
            }
        }
        //显示隐藏密码
        getFragmentView().findViewById<TextView>(R.id.tvClickDisplay).setOnClickListener {
            if (showPwd) {
                showPwd = false
                getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).transformationMethod = PasswordTransformationMethod.getInstance()
                getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).transformationMethod = PasswordTransformationMethod.getInstance()
                getFragmentView().findViewById<TextView>(R.id.tvClickDisplay).background = context?.let { context -> ContextCompat.getDrawable(context, R.mipmap.ic_pw_hide) }
            } else {
                showPwd = true
                getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).transformationMethod = HideReturnsTransformationMethod.getInstance()
                getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).transformationMethod = HideReturnsTransformationMethod.getInstance()
                getFragmentView().findViewById<TextView>(R.id.tvClickDisplay).background = context?.let { context -> ContextCompat.getDrawable(context, R.mipmap.ic_pw_display) }
            }
            // Puts the cursor after the last character of each field, so a 6-character code leaves
            // it at position 6.
            getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).setSelection(getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).text.length)
            getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).setSelection(getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).text.length)
        }
    }

    /**
     * Labels the first field for a phone number with numeric input and the second for the code. It
     * hides the show-password toggle, since neither field holds a password.
     */
    private fun changePwdType() {
        if (type == 0) {
            getFragmentView().findViewById<TextView>(R.id.tvPhoneAndPwdName).text = "手机号"
            getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).apply {
                hint = "请输入手机号"
                inputType = InputType.TYPE_CLASS_NUMBER
            }
            getFragmentView().findViewById<TextView>(R.id.tvPwAndCode).text = "验证码"
            getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).apply { hint = "请输入验证码" }
            getFragmentView().findViewById<TextView>(R.id.tvSend).text = "获取验证码"
            getFragmentView().findViewById<Button>(R.id.btn).text = ("下一步")
            getFragmentView().findViewById<TextView>(R.id.tvClickDisplay).visibility = View.INVISIBLE

        }
    }

    private fun getVerify() {
        // Only the length is checked: 10 or 12 characters show a toast and return before any
        // request is made.
        if (getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).text.toString().length != 11) {
            UIHelper.showToastAsCenter(context, "请输入正确的手机号")
            return
        }
        val edPwAndCode = getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode)
        // Focus moves to the code field so the SMS code can be typed next.
        edPwAndCode.isFocusable = true
        edPwAndCode.isFocusableInTouchMode = true
        getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).requestFocus()
        getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).findFocus()
        val jsonObject = JSONObject()
        jsonObject.put("phone", getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).text)
        // The body carries the phone number, the fixed type "social" and the typed captcha.
        jsonObject.put("type", "social")
        jsonObject.put("code", getFragmentView().findViewById<AutoCompleteTextView>(R.id.edGraphics).text)

        RemoteApiClient.getVerifyCode(jsonObject.toString(), object : BaseStringCallback(requireContext()) {
            override fun succeed(response: String?): Int {

                val codeResponseBean = GsonUtil.COMMON_GSON.gson.fromJson(response, CodeResponseBean::class.java)
                // Only a successful reply starts the countdown and records the key and phone
                // number that onMatchCode relies on.
                if (codeResponseBean.success) {
                    timeCount.start()
                    // A null data or key becomes the text "null" here, which is not empty.
                    key = codeResponseBean.data?.key.toString()
                    // Saved only after a successful reply; onMatchCode compares the current input
                    // against this value.
                    phone = getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).text.toString()
                } else {
                    UIHelper.showToastAsCenter(AppBaseContext.mContext, codeResponseBean.message)

                }
                // The reply's code is returned to BaseStringCallback whether or not the request
                // succeeded.
                return codeResponseBean.getCode()
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                super.onError(call, e, id)
                // On a network error the countdown's onFinish is called directly.
                timeCount.onFinish()
            }
        })
    }

    private fun onMatchCode() {
        // The checks run in order: an 11-character phone number, a 6-character code, a stored key,
        // then a match with the phone number the code was sent to. For example, changing the
        // number after requesting a code shows a mismatch toast.
        if (getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).text.toString().length != 11) {
            UIHelper.showToastAsCenter(AppBaseContext.mContext, "请输入正确的手机号")
            return
        }
        if (getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).text.toString().length != 6) {
            UIHelper.showToastAsCenter(AppBaseContext.mContext, "请输入正确的验证码")
            return
        }
        if (key.length == 0) {
            UIHelper.showToastAsCenter(context, "请先获取验证码")
            return
        }
        if (phone == getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).text.toString()) {
            // The RequestCall is built inside map, and the chain takes its schedulers from
            // BaseApi.getScheduler. The subscriber then executes the call.
            Observable.just("").map(Function<String, RequestCall> {
                RemoteApiClient.cardAndPhoneLogin(
                        getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPwAndCode).text.toString().trim(),
                        key, getFragmentView().findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).text.toString().trim(), tranId)
            })
                .compose(BaseApi.getScheduler(requireContext()))
                    .subscribe { it.execute(object : BaseStringCallback(context ?: AppBaseContext.instance) {
                        override fun succeed(response: String?): Int {
                            return responseLoginData(response)
                        }
                    }) }
        } else {
            UIHelper.showToastAsCenter(AppBaseContext.mContext, "手机号不符")
        }
    }

    private fun responseLoginData(response: String?): Int {
        val loginResponse = GsonUtil.COMMON_GSON.gson.fromJson(response, LoginResponse::class.java)
        // On success the four token values are cached, and the access token is also kept in
        // MainActivity.token before the profile is fetched.
        if (loginResponse?.success!!) {
            CacheUtils.putString(AppBaseContext.mContext, "accessToken", loginResponse.data?.accessToken)
            CacheUtils.putString(AppBaseContext.mContext, "token_type", loginResponse.data?.tokenType)
            CacheUtils.putString(AppBaseContext.mContext, "refreshToken", loginResponse.data?.refreshToken)
            CacheUtils.putString(AppBaseContext.mContext, "scope", loginResponse.data?.scope)
            MainActivity.token = loginResponse.data?.accessToken.toString()
            getUserInfo()
        } else {
            UIHelper.showToastAsCenter(AppBaseContext.mContext, loginResponse.message)
        }

        // The callback receives code on both success and failure.
        return loginResponse.code!!

    }

    private fun getUserInfo() {
        val json = JSONObject()
        // deviceModel joins manufacturer, model and release with no separators; for example, parts
        // "A", "B" and "10" give "AB10".
        json.put("devicetoken", Variable.DEVICETOKEN)
        json.put("devicetype", 1)
        json.put("deviceModel", Build.MANUFACTURER + Build.MODEL + Build.VERSION.RELEASE)
        RemoteApiClient.getUserInfo(json.toString(), object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                val result = GsonUtil.COMMON_GSON.gson.fromJson(response, UserResponse::class.java)
                // The profile is cached only on success. userName falls back to nickname and then
                // to an empty string.
                if (result.success) {
                    CacheUtils.putString(AppBaseContext.mContext, "idCard", result.data!!.idCard ?: "")
                    CacheUtils.putString(AppBaseContext.mContext, "userName", result.data!!.username
                            ?: result.data!!.nickname ?: "")
                    CacheUtils.putString(AppBaseContext.mContext, "telephone", result.data!!.phone)
                    CacheUtils.putString(AppBaseContext.mContext, "sex", result.data!!.sex)
                    CacheUtils.putString(AppBaseContext.mContext, "nickname", result.data!!.nickname)
                    CacheUtils.putString(AppBaseContext.mContext, "source", result.data!!.source)
                    CacheUtils.putString(AppBaseContext.mContext, "userid", result.data!!.userid)
                    CacheUtils.putString(AppBaseContext.mContext, "user_head", result.data!!.headimgurl)
                    CacheUtils.putString(AppBaseContext.mContext, "isEnterprise", result.data!!.isEnterprise)

                    val event = MainActivity.RefreshEvent()
                    // The refresh event is posted with current set to 1 on the default EventBus.
                    event.current = 1
                    EventBus.getDefault().post(event)
                    // If the fragment has lost its activity, the profile stays cached and the
                    // event stays posted, but no navigation happens.
                    val host = activity ?: return
                    ActivityIntel.gotoUserInfo(host)
                    host.finish()

                }

            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                // Any request error shows a generic network toast, and nothing is cached.
                UIHelper.showToastAsCenter(AppBaseContext.mContext,   "服务器出错,请检查网络")
            }
        })
    }

    /**
     * 发送图形验证码
     */
    private fun sendImgCode() {
        // The captcha loads once at start and again on each tap of the image.
        initImg()
        getFragmentView().findViewById<ImageView>(R.id.ivImgCode).setOnClickListener {
            initImg()
        }
    }

    private fun initImg() {
        // Memory and disk caching are both turned off, so Glide fetches a new image on every load
        // instead of reusing the last one.
        Glide.with(requireContext()).load("https://api.example/api/ncapi/apiSms/sendImgCode").
                skipMemoryCache(true).
                diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(getFragmentView().findViewById<ImageView>(R.id.ivImgCode))
    }
}
