/*
 * Runs a phone-number login with SMS verification inside a hosting activity: the user enters a
 * phone number and an image captcha, requests an SMS code, then submits the six-digit code.
 * onActivityCreated sets up the views, reads tranId from the activity intent, loads the captcha
 * and attaches click handlers, in that order. getVerify keeps the key returned by the server and
 * the phone number it was sent to, and onMatchCode checks both before calling cardAndPhoneLogin. A
 * successful login caches the tokens, then getUserInfo caches profile fields, posts a refresh
 * event, opens the user info screen and finishes the activity.
 */
package com.melvira.www.function.registerloginnew.noPhoneLogin

import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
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

import io.reactivex.Observable

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * All views are looked up through fragmentView each time they are needed, so every method here
 * depends on onCreateView having run.
 */
class NoPhoneLoginNewFragment : BaseFragment() {

    /**
     * Only the value 0 is handled, both by changePwdType and by the submit button, so any other
     * value leaves the button doing nothing.
     */
    private var type = 0;//0=手机号登陆
    /**
     * Stays empty until getVerify succeeds, and onMatchCode refuses to submit while it is empty.
     */
    private var key = ""
    /**
     * Holds the number the SMS was requested for. onMatchCode compares it with the current field,
     * so editing the number after requesting a code blocks submission.
     */
    private var phone = ""
    private var showPwd = false
    /**
     * Assigned in initData and started in getVerify's success callback, so initData must run
     * before any send request.
     */
    private lateinit var timeCount: LoginActivity.Companion.TimeCount
    private var tranId = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Every later findViewById goes through this view, so it must be set before
        // onActivityCreated runs.
        fragmentView = inflater.inflate(R.layout.fragment_nophone_login, container, false)
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // initView needs fragmentView for changePwdType, and initData creates timeCount before
        // onViewClick attaches the handlers that can start it.
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        sendImgCode()
        onViewClick()
    }

    fun initData() {
        // Counts down 60 * 1000 = 60000 ms in 1000 ms ticks on tvSend. A null context throws here
        // because of the !!.
        timeCount = context?.let {
            LoginActivity.Companion.TimeCount(it, fragmentView.findViewById(R.id.tvSend), 60 * 1000, 1 * 1000)
        }!!;
        // The hosting activity must be started with a tranId extra; without it the !! throws.
        tranId = requireActivity().intent.getStringExtra("tranId")!!

    }

    private fun initView() {
        // The title and back views belong to the activity layout, not to fragmentView, so they are
        // looked up through requireActivity.
        requireActivity().findViewById<TextView>(R.id.titleName).text = "手机验证"
        requireActivity().findViewById<TextView>(R.id.ivBack).setOnClickListener {
            requireActivity().finish()
        }
        changePwdType()
    }

    private fun onViewClick() {
        fragmentView.findViewById<TextView>(R.id.tvSend).setOnClickListener {
            // Only checks that the captcha is not blank after trimming; the phone length is
            // checked later inside getVerify.
            if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edGraphics).text.toString().trim()
                    .isNotEmpty()) {
                getVerify()
            } else {
                UIHelper.showToastAsCenter(requireContext(), "图形验证码不为空")
            }
        }
        fragmentView.findViewById<Button>(R.id.btn).setOnClickListener {
            if (type == 0) {
                onMatchCode()
            }
        }
        fragmentView.findViewById<TextView>(R.id.tvClickDisplay).setOnClickListener {
            //密码显隐
            if (showPwd) {
                // Both fields switch transformation together, and the icon background follows the
                // new state.
                showPwd = false
                fragmentView.findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                fragmentView.findViewById<AutoCompleteTextView>(R.id.edPwAndCode).transformationMethod =
                        PasswordTransformationMethod.getInstance()

                fragmentView.findViewById<TextView>(R.id.tvClickDisplay)
                    .background = context?.let { ContextCompat.getDrawable(it, R.mipmap.ic_pw_hide) }
            } else {
                showPwd = true
                fragmentView.findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                fragmentView.findViewById<AutoCompleteTextView>(R.id.edPwAndCode).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()

                fragmentView.findViewById<TextView>(R.id.tvClickDisplay)
                    .background = context?.let { ContextCompat.getDrawable(it, R.mipmap.ic_pw_display) }
            }
            // Moves the cursor to the end of each field after the change, so an 11-character phone
            // number leaves the cursor at index 11.
            fragmentView.findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).setSelection(
                fragmentView.findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).text.length
            )
            fragmentView.findViewById<AutoCompleteTextView>(R.id.edPwAndCode).setSelection(
                fragmentView.findViewById<AutoCompleteTextView>(R.id.edPwAndCode).text.length
            )
        }
    }

    /*账号密码登陆和手机号登陆切换时改变页面布局*/
    private fun changePwdType() {
        // Sets the first field to numeric phone entry and the second to the SMS code, and hides
        // the show/hide toggle because no password is entered in this mode.
        if (type == 0) {//手机号登陆
            fragmentView.findViewById<TextView>(R.id.tvPhoneAndPwdName).text = "手机号"
            fragmentView.findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).hint = "请输入手机号"
            fragmentView.findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).inputType = InputType.TYPE_CLASS_NUMBER
            fragmentView.findViewById<TextView>(R.id.tvPwAndCode).text = "验证码"
            fragmentView.findViewById<AutoCompleteTextView>(R.id.edPwAndCode).hint = "请输入验证码"
            fragmentView.findViewById<TextView>(R.id.tvSend).text = "获取验证码"
            fragmentView.findViewById<Button>(R.id.btn).text = "下一步"
            fragmentView.findViewById<TextView>(R.id.tvClickDisplay).visibility = View.INVISIBLE

        }
    }

    //获取短信验证码
    private fun getVerify() {
        // Counts characters rather than validating digits, so a 10-character entry is rejected and
        // any 11-character entry passes.
        if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).text.length != 11) {
            UIHelper.showToastAsCenter(context, "请输入正确的手机号")
            return
        }
        //验证码输入框获取焦点
        fragmentView.findViewById<AutoCompleteTextView>(R.id.edPwAndCode).isFocusable = true
        // Focus moves to the code field before the request is sent, whatever the request's
        // outcome.
        fragmentView.findViewById<AutoCompleteTextView>(R.id.edPwAndCode).isFocusableInTouchMode = true
        fragmentView.findViewById<AutoCompleteTextView>(R.id.edPwAndCode).requestFocus()
        fragmentView.findViewById<AutoCompleteTextView>(R.id.edPwAndCode).findFocus()

        // The request body carries the phone number, the fixed type "social" and the captcha text.
        val json = JSONObject()
        json.put("phone", fragmentView.findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).text)
        json.put("type", "social")
        json.put("code", fragmentView.findViewById<AutoCompleteTextView>(R.id.edGraphics).text)

        RemoteApiClient.getVerifyCode(json.toString(), object : BaseStringCallback(requireContext()) {
            override fun succeed(response: String?): Int {
                val bean = GsonUtil.COMMON_GSON.gson
                    .fromJson(response, CodeResponseBean::class.java)

                // The countdown starts and key and phone are recorded only on success; on failure
                // the server message is shown and the button is not locked.
                if (bean.success) {
                    timeCount.start()
                    key = bean.data?.key.toString()
                    phone = fragmentView.findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).text.toString()

                } else {
                    UIHelper.showToastAsCenter(AppBaseContext.mContext, bean.message)
                }
                // The code is returned to BaseStringCallback, which handles it.
                return bean.getCode()
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                super.onError(call, e, id)
                // Runs the countdown's finish handling directly when the request fails at the
                // network level.
                timeCount.onFinish()
            }
        })
    }

    //手机号验证码登陆
    private fun onMatchCode() {
        // Four guards run in order: phone length 11, code length 6, key present, phone unchanged.
        // A code requested for 13800138000 is rejected if the field now reads 13800138001.
        if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).text.length != 11) {
            UIHelper.showToastAsCenter(AppBaseContext.mContext, "请输入正确的手机号")
            return
        }
        // The length is checked on the untrimmed text, while the value sent below is trimmed.
        if (fragmentView.findViewById<AutoCompleteTextView>(R.id.edPwAndCode).text.length != 6) {
            UIHelper.showToastAsCenter(AppBaseContext.mContext, "请输入正确的验证码")
            return
        }
        if (key.isEmpty()) {
            UIHelper.showToastAsCenter(context, "请先获取验证码")
            return
        }
        if (phone != fragmentView.findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd).text.toString()) {
            UIHelper.showToastAsCenter(AppBaseContext.mContext, "手机号不符")
            return
        }

        // Emits a single item whose map builds the login request from the trimmed code, the stored
        // key, the trimmed phone and tranId. That map runs on whatever scheduler
        // BaseApi.getScheduler applies.
        val loginRequest = Observable.just("").map { _ ->
            RemoteApiClient.cardAndPhoneLogin(
                fragmentView.findViewById<AutoCompleteTextView>(R.id.edPwAndCode).text.toString().trim(),
                key, fragmentView.findViewById<AutoCompleteTextView>(R.id.edPhoneAndPwd)
                    .text.toString()
                    .trim(),
                tranId
            )
        }
        loginRequest.compose(BaseApi.getScheduler(requireContext()))
            .subscribe {
                // Falls back to AppBaseContext.instance when the fragment has no context, for
                // example after it is detached.
                it.execute(object : BaseStringCallback(context ?: AppBaseContext.instance) {
                    override fun succeed(response: String?): Int {
                        return responseLoginData(response)
                    }
                })
            }

    }

    /**
     * 登陆成功后存储登陆数据并进行跳转
     */
    fun responseLoginData(response: String?): Int {
        val loginResponse = GsonUtil.COMMON_GSON.gson
            .fromJson(response, LoginResponse::class.java)

        // A null parse result or a null success value throws here because of the !!.
        if (loginResponse?.success!!) {
            // The tokens are cached and passed to MainActivity.setToken before getUserInfo is
            // called.
            CacheUtils.putString(AppBaseContext.mContext, "accessToken", loginResponse.data?.accessToken)
            CacheUtils.putString(AppBaseContext.mContext, "token_type", loginResponse.data?.tokenType)
            CacheUtils.putString(AppBaseContext.mContext, "refreshToken", loginResponse.data?.refreshToken)
            CacheUtils.putString(AppBaseContext.mContext, "scope", loginResponse.data?.scope)
            MainActivity.setToken(loginResponse.data?.accessToken.toString())
            getUserInfo()
        } else {
            UIHelper.showToastAsCenter(AppBaseContext.mContext, loginResponse.message)

        }
        // Returned to BaseStringCallback; a null code throws because of the !!.
        return loginResponse.code!!
    }

    private fun getUserInfo() {
        val params = JSONObject()
        params.put("devicetoken", Variable.DEVICETOKEN)
        params.put("devicetype", 1)
        // Joins the values with no separators, so "Google", "Pixel 7" and "14" give "GooglePixel
        // 714".
        params.put("deviceModel", Build.MANUFACTURER + Build.MODEL + Build.VERSION.RELEASE)

        RemoteApiClient.getUserInfo(params.toString(), object : StringCallback() {
            // Uses a plain StringCallback, so a response with success false produces no message
            // and no navigation.
            override fun onResponse(response: String?, id: Int) {
                val info = GsonUtil.COMMON_GSON.gson.fromJson(response, UserResponse::class.java)
                if (info.success) {
                    // Throws if a successful response has no data.
                    val data = info.data!!
                    CacheUtils.putString(
                        AppBaseContext.mContext, "idCard",
                        if (TextUtils.isEmpty(data.idCard)) "" else data.idCard
                    )
                    CacheUtils.putString(
                        AppBaseContext.mContext,
                        "userName",
                        data.username ?: data.nickname ?: ""
                    )
                    CacheUtils.putString(AppBaseContext.mContext, "telephone", data.phone)
                    CacheUtils.putString(AppBaseContext.mContext, "sex", data.sex)
                    CacheUtils.putString(
                        AppBaseContext.mContext,
                        "nickname",
                        data.nickname
                    )
                    CacheUtils.putString(AppBaseContext.mContext, "source", data.source)
                    CacheUtils.putString(AppBaseContext.mContext, "userid", data.userid)
                    CacheUtils.putString(AppBaseContext.mContext, "uuid", data.uuid)
                    CacheUtils.putString(AppBaseContext.mContext, "user_head", data.headimgurl)
                    CacheUtils.putString(AppBaseContext.mContext, "isEnterprise", data.isEnterprise)
                    val refreshEvent = MainActivity.RefreshEvent()
                    // Posts the event with current set to 1 on the default EventBus, after all
                    // profile fields are cached.
                    refreshEvent.current = 1
                    EventBus.getDefault().post(refreshEvent)
                    // If the fragment is no longer attached, caching and the event have already
                    // happened but navigation is skipped.
                    val host = activity ?: return
                    ActivityIntel.gotoUserInfo(host)
                    host.finish()
                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                // Only network-level failures reach this branch.
                UIHelper.showToastAsCenter(AppBaseContext.mContext, "服务器出错,请检查网络")
            }
        })
    }

    //获取图片验证码
    private fun sendImgCode() {
        // Loads the captcha once on entry and again on each tap of the image.
        initImg()
        fragmentView.findViewById<ImageView>(R.id.ivImgCode).setOnClickListener {
            initImg()
        }
    }

    private fun initImg() {
        // Both the memory and disk caches are skipped, so each load fetches a new captcha instead
        // of showing a cached one.
        Glide.with(requireContext())
            .load("https://api.example/api/ncapi/apiSms/sendImgCode")
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(fragmentView.findViewById(R.id.ivImgCode))
    }

}
