/*
 * Logs a user in with an identity card number and a name. The login button checks both fields,
 * then sends them as one JSON body in two chained requests: getSocialUserInfoCode must report
 * success before getSocialCode is called. A successful second reply carries a nested JSON string
 * whose resp value is opened in WebBaseActivity for a result, and any failure shows a centered
 * toast. The view also builds a consent line with two clickable agreement links and icons that
 * leave the screen and post a LoginEvent naming another login mode.
 */
package com.melvira.www.function.registerloginnew.fragment

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseApi
import com.melvira.www.base.BaseFragment
import com.melvira.www.base.WebBaseActivity
import com.melvira.www.event.LoginEvent
import com.melvira.www.function.forgetPassword.ForgetPassWordActivity
import com.melvira.www.function.login.LoginResponse
import com.melvira.www.function.registerlogin.bean.SocialBean
import com.melvira.www.function.registerlogin.bean.SocialResponseBean
import com.melvira.www.main.MainActivity
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.public_.PublicRequest
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper

import com.zhy.http.okhttp.callback.StringCallback

import io.reactivex.Observable

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class SocialLoginFragment : BaseFragment() {


    var animation: ObjectAnimator? = null

    /**
     * Set after the first build, so later onCreateView calls return the kept fragmentView without
     * inflating or wiring listeners again.
     */
    var start: Boolean = false

    /**
     * On the first call, inflation comes before initView and onViewClick because both look up
     * children of fragmentView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            if (!start) {
                setFragmentView(inflater.inflate(R.layout.fragment_login_social, container, false))

                initView()
                initData()
                onViewClick()
                start = true
            }
        // Sits outside the start check, so the host activity's ivBack is rebound to go back on
        // every call.
        requireActivity().findViewById<TextView>(R.id.ivBack).setOnClickListener {
            requireActivity().onBackPressed()
        }
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }



    private fun initView(){
        requireActivity().findViewById<TextView>(R.id.titleName).text = "社保卡登录"

        //同意协议
        var userAgreement = object : ClickableSpan(){
            override fun onClick(widget: View) {
                ActivityIntel.gotoWebView(activity,"https://app.example/legal/user-agreement.html",  "用户协议")
            }
        }
        var privacyAgreement = object : ClickableSpan(){
            override fun onClick(widget: View) {
                ActivityIntel.gotoWebView(activity,"https://app.example/legal/privacy-agreement.html",  "隐私协议")
            }
        }
        val noUnderlineSpan = NoUnderlineSpan()
        // The prefix has 7 characters, so the user agreement range starts at 7. The privacy range
        // runs from privacyStart to the end, and the no-underline span covers both links from 7
        // onward.
        val spanBuilder = SpannableStringBuilder()
        spanBuilder.append("我已阅读并同意")
        spanBuilder.append("《"+requireContext().getString(R.string.logo_name)+"用户协议》")
        // Because its end is inclusive, this colour span also grows over the privacy text appended
        // next.
        spanBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(),R.color.c73)),7,spanBuilder.length,Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        spanBuilder.setSpan(userAgreement,7,spanBuilder.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val privacyStart = spanBuilder.length
        spanBuilder.append("《"+requireContext().getString(R.string.logo_name)+"隐私政策》")
        spanBuilder.setSpan(privacyAgreement,privacyStart,spanBuilder.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(),R.color.c73)),privacyStart,spanBuilder.length,Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        spanBuilder.setSpan(noUnderlineSpan,7,spanBuilder.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // LinkMovementMethod lets taps on the ClickableSpan ranges reach their onClick. Without it
        // the links would only render.
        fragmentView.findViewById<TextView>(R.id.tvAgreement).movementMethod = LinkMovementMethod.getInstance()
        fragmentView.findViewById<TextView>(R.id.tvAgreement).text = spanBuilder

        // Each icon first leaves this screen, then posts a LoginEvent: "1" here and "0" for the
        // password icon below. EventBus subscribers receive the chosen mode.
        fragmentView.findViewById<ImageView>(R.id.ivCodeLogin).setOnClickListener {
            requireActivity().onBackPressed()
            EventBus.getDefault().post(LoginEvent("1"))
        }

        fragmentView.findViewById<ImageView>(R.id.ivPwdLogin).setOnClickListener {
            requireActivity().onBackPressed()
            EventBus.getDefault().post(LoginEvent("0"))
        }


    }

    /**
     * Checks run in order and stop at the first failure with a toast. The card number must be
     * exactly 18 characters, and only its length is checked. Then the name must be non-empty, and
     * only after that is getSocialCode called.
     */
    private fun onViewClick() {


        fragmentView.findViewById<Button>(R.id.loginBtn).setOnClickListener {


            val idCard: String = fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPhone).text.toString()

            if (idCard.length!=18){
                UIHelper.showToastAsCenter(context, "请输入正确的身份证号")
                return@setOnClickListener
            }
            val name = fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw).text
            if (name.isEmpty()){
                UIHelper.showToastAsCenter(context, "请输入姓名")
                return@setOnClickListener
            }

            getSocialCode()
        }
    }

    /**
     * Reads both fields again and puts them under the keys idcard and username. Both requests send
     * this same body.
     */
    private fun getSocialCode() {
        val jsonObject = JSONObject()
        jsonObject.put("idcard", fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPhone).text)
        jsonObject.put("username", fragmentView.findViewById<AutoCompleteTextView>(R.id.edLoginPw).text)

        // The map step builds the first request's call, and the BaseApi scheduler picks the
        // threads. The subscriber then executes that call with a string callback.
        Observable.just(jsonObject.toString())
                .map { param -> RemoteApiClient.getSocialUserInfoCode(param) }
                .compose(BaseApi.getScheduler(requireContext()))
                .subscribe { call ->
                    call.execute(object : StringCallback() {
                        override fun onResponse(response: String?, id: Int) {
                            val responseSocialBean = GsonUtil.COMMON_GSON.gson.fromJson(response,SocialResponseBean::class.java)
                            // Only a true success flag leads to the second request. Otherwise the
                            // user is told to choose another login method. Network failures at
                            // either step show the same error toast.
                            if (responseSocialBean?.success!!){
                                RemoteApiClient.getSocialCode( jsonObject.toString()).execute(object : StringCallback(){
                                    override fun onResponse(response: String?, id: Int) {
                                        responseSocialData(response)
                                    }

                                    override fun onError(call: Call?, e: Exception?, id: Int) {
                                        UIHelper.showToastAsCenter(context, "服务器出错,请检查网络")
                                    }

                                })
                            }else
                                UIHelper.showToastAsCenter(context, "您还未申领实体社保卡 ，请更换登陆方式")

                        }

                        override fun onError(call: Call?, e: Exception?, id: Int) {
                            UIHelper.showToastAsCenter(context, "服务器出错,请检查网络")
                        }

                    })
                }
    }

    /**
     * Parses the reply in two layers. The outer SocialResponseBean gives success and message. On
     * success, message itself holds JSON parsed into SocialBean, whose resp is opened as a page
     * for a result. On failure, message is shown as a toast.
     */
    fun responseSocialData(response: String?){
        Log.d("request",response)
        val responseSocialBean = GsonUtil.COMMON_GSON.gson.fromJson(response,SocialResponseBean::class.java)
        if (responseSocialBean?.success!!){
            val socialBean = GsonUtil.COMMON_GSON.gson.fromJson(responseSocialBean.message,SocialBean::class.java)
            WebBaseActivity.startForResult(this, socialBean.resp, "社保卡登录", "")
        }else
            UIHelper.showToastAsCenter(context, responseSocialBean.message)

    }


    /**
     * 响应登录结果
     */
    private fun responseLoginData(response: String?) {
        Log.e("userFragment-login", "login response received")
        val responseInfo = GsonUtil.COMMON_GSON.gson.fromJson(response, LoginResponse::class.java)

        // Code 501 opens the password reset screen and skips the rest.
        if (responseInfo?.code == 501) {
            ForgetPassWordActivity.start(requireContext(),"重置密码")
            return
        }
        try {

            // On success, the four token fields are cached under fixed keys and the access token
            // is handed to MainActivity before the user info is requested.
            if (responseInfo?.success!!) {
                CacheUtils.putString(AppBaseContext.mContext, "accessToken", responseInfo.data?.accessToken)
                CacheUtils.putString(AppBaseContext.mContext, "token_type", responseInfo.data?.tokenType)
                CacheUtils.putString(AppBaseContext.mContext, "refreshToken", responseInfo.data?.refreshToken)
                CacheUtils.putString(AppBaseContext.mContext, "scope", responseInfo.data?.scope)
                MainActivity.setToken(responseInfo.data?.accessToken.toString())

                PublicRequest.getUserInfo(requireContext())

            } else {
                UIHelper.showToastAsCenter(context, responseInfo.message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // If the success path throws, the access token from the reply is still written to the
            // cache.
            CacheUtils.putString(AppBaseContext.mContext, "accessToken", responseInfo?.data?.accessToken)
        }
    }

    fun initData() {

    }

    //去掉下划线
    class NoUnderlineSpan: UnderlineSpan(){
        /**
         * Turns off the underline and paints in the link colour, so the agreement links show
         * coloured but plain.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = ds.linkColor
            ds.isUnderlineText = false
        }

    }


    /**
     * 定时器，设置验证码重新发送的间隔时间
     */
    open class TimeCount(private var context: Context, tvSend: TextView, millisInFuture: Long, countDownInterval: Long) :
            CountDownTimer(millisInFuture, countDownInterval) {
        // 参数依次为总时长和计时的时间间隔
        private var tvSend: TextView? = null

        init {
            this.tvSend = tvSend
        }

        override fun onFinish() {
            // 计时完毕时触发
            tvSend!!.setText(R.string.getCode)
            tvSend!!.isEnabled=true
        }

        /**
         * Each tick disables the view and shows whole seconds left, so 59500 ms becomes 59 by
         * integer division. onFinish restores the getCode text and re-enables it.
         */
        override fun onTick(millisUntilFinished: Long) {
            tvSend!!.isEnabled=false
            // 计时过程显示
            tvSend!!.text = "" + (millisUntilFinished / 1000) + "秒后重新获取"
        }

    }

    /**
     * Forwards every result, including the one from the page opened in responseSocialData, to the
     * base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


}
