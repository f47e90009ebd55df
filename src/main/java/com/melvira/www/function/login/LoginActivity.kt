/*
 * Runs a phone-number and SMS-code login screen. Tapping tvSend asks the server for a code and
 * starts a 60-second TimeCount countdown that keeps the button disabled and shows the seconds
 * left. Tapping btnLogin posts the phone, the code and device details as JSON. On success it
 * caches the returned tokens, fires a tracking record, and then fetches the user profile. Once the
 * profile is saved, it may open the approval screen, then posts tab and refresh events to
 * MainActivity's EventBus types and closes. The companion start() launches the screen with the tab
 * index to report back.
 */
package com.melvira.www.function.login

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseActivity
import com.melvira.www.main.MainActivity
import com.melvira.www.main.OpenAppinfoUpdataBean
import com.melvira.www.main.user.model.UserResponse
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.public_.PublicRequest
import com.melvira.www.public_.Variable
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.DimenUtil
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.TrackIdMd5
import com.melvira.www.util.UIHelper
import com.melvira.www.util.VersionUtil
import com.zhy.http.okhttp.callback.Callback
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

import org.greenrobot.eventbus.EventBus

class LoginActivity : BaseActivity() {
    private lateinit var tvSend: TextView
    /**
     * Tab index taken from the "current" extra, default 0, and echoed back in the TabEvent after a
     * successful login.
     */
    private var current = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initPresent() {
    }

    override fun setContentView() {
        setContentView(R.layout.activity_login)
    }

    /**
     * This is lateinit and created in initData, so getVerify and its error path throw
     * UninitializedPropertyAccessException if initData has not run first.
     */
    private lateinit var timeCount: TimeCount
    override fun initData() {
        tvSend = findViewById(R.id.tvSend)
        current = intent.getIntExtra("current", 0)
        // The countdown lasts 60000 ms and ticks every 1000 ms, so the button text counts down
        // roughly one second per tick.
        timeCount = TimeCount(this, tvSend, 60000, 1000)
    }

    override fun onViewClick() {
        tvSend.setOnClickListener { getVerify() }
        findViewById<Button>(R.id.btnLogin).setOnClickListener { login() }
        findViewById<TextView>(R.id.ivBack).setOnClickListener { finish() }
    }

    private fun login() {
        val edLoginPhone = findViewById<AutoCompleteTextView>(R.id.edLoginPhone)
        // The only input check is that the phone field holds exactly 11 characters; the code field
        // is sent as typed, even if empty.
        if (edLoginPhone.text.length != 11) {
            UIHelper.showToastAsCenter(this, "请输入正确的手机号")
            return
        }
        val manufacturer: String = Build.MANUFACTURER
        val model: String = Build.MODEL
        val release: String = Build.VERSION.RELEASE
        val phoneNo = findViewById<AutoCompleteTextView>(R.id.edLoginPhone).text.toString()
        val code = findViewById<AutoCompleteTextView>(R.id.edLoginCode).text
        // deviceModel joins manufacturer, model and OS release with no separator, and devicetype
        // is always 1; the same three-part string is rebuilt in getUserInfo and
        // getWritetrackermore.
        val loginContent = "{\"phoneNo\":\"${phoneNo}\",\"code\":\"${code}\",\"devicetoken\":\"${Variable.DEVICETOKEN}\",\"devicetype\":1,\"deviceModel\":\"${manufacturer + model + release}\"}"

        RemoteApiClient.login(loginContent, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                val loginResponse =
                    GsonUtil.COMMON_GSON.gson.fromJson<LoginResponse>(response, LoginResponse::class.java)
                // Only a true success flag takes the token path; a false flag falls through to the
                // failure toast.
                if (loginResponse?.success!!) {
                    // Tokens are written to CacheUtils under these keys before the tracking call
                    // and getUserInfo run; a null data object stores null values.
                    CacheUtils.putString(AppBaseContext.mContext, "accessToken", loginResponse.data?.accessToken)
                    CacheUtils.putString(AppBaseContext.mContext, "token_type", loginResponse.data?.tokenType)
                    CacheUtils.putString(AppBaseContext.mContext, "refreshToken", loginResponse.data?.refreshToken)
                    CacheUtils.putString(AppBaseContext.mContext, "scope", loginResponse.data?.scope)
                    /**
                     * 埋点
                     */
                    getWritetrackermore()
                    // The profile is fetched only after a successful login, so this chain runs
                    // strictly login, then tracking, then user info.
                    getUserInfo()
                    return
                }
                UIHelper.showToastAsCenter(this@LoginActivity, "登录失败")

            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                UIHelper.showToastAsCenter(this@LoginActivity, "网络失败")
            }

        })
    }


    private fun getVerify() {
        val edLoginPhone = findViewById<AutoCompleteTextView>(R.id.edLoginPhone)
        if (edLoginPhone.text.length != 11) {
            UIHelper.showToastAsCenter(this, "请输入正确的手机号")
            return
        }

        // The countdown starts before the request goes out, so the button is disabled at once and
        // cannot be tapped again while the request is pending.
        timeCount.start()
        //设置为可获取焦点状态
        findViewById<AutoCompleteTextView>(R.id.edLoginCode).isFocusable = true;
        findViewById<AutoCompleteTextView>(R.id.edLoginCode).isFocusableInTouchMode = true;
        findViewById<AutoCompleteTextView>(R.id.edLoginCode).requestFocus();
        findViewById<AutoCompleteTextView>(R.id.edLoginCode).findFocus();

        timeCount.start()
        val phoneNo = findViewById<AutoCompleteTextView>(R.id.edLoginPhone).text
        val verifyContent = "{\"phoneNo\":\"${phoneNo}\"}"
        RemoteApiClient.getVerifyCode(verifyContent, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                UIHelper.showToastAsCenter(this@LoginActivity, "发送成功")
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                UIHelper.showToastAsCenter(this@LoginActivity, "网络失败")
                // A failed request calls the timer's onFinish directly, which restores the
                // button's label, colour and enabled state.
                timeCount.onFinish()
            }

        })

    }

    private fun getUserInfo() {
        val manufacturer: String = Build.MANUFACTURER
        val model: String = Build.MODEL
        val release: String = Build.VERSION.RELEASE
        val userInfoContent =
            "{\"devicetoken\":\"${Variable.DEVICETOKEN}\",\"devicetype\":1,\"deviceModel\":\"${manufacturer + model + release}\"}"

        RemoteApiClient.getUserInfo(userInfoContent, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                val userResponse = GsonUtil.COMMON_GSON.gson.fromJson<UserResponse>(
                    response,
                    UserResponse::class.java
                )
                UIHelper.showToastAsCenter(this@LoginActivity, "登录成功")

                // The profile is saved only when success is true; otherwise the screen stays open
                // with no further action.
                if (userResponse.success) {
                    PublicRequest.saveUserInfo(userResponse)
                    // A missing or empty idCard opens the approval screen, and the events are
                    // still posted and this screen still closes.
                    if (userResponse.data!!.idCard.isNullOrEmpty()) {
                        ActivityIntel.gotoApprove(this@LoginActivity)
                    }
                    // TabEvent carries the tab index this screen was started with; RefreshEvent
                    // always carries 1.
                    EventBus.getDefault().post(MainActivity.TabEvent().also { it.current = current })
                    EventBus.getDefault().post(MainActivity.RefreshEvent().also { it.current = 1 })
                    finish()
                }

            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                UIHelper.showToastAsCenter(this@LoginActivity, "网络失败")
            }

        })
    }


    /**
     * Sends one device and app tracking record after login and ignores the outcome.
     */
    fun getWritetrackermore() {
        val manufacturer: String = Build.MANUFACTURER
        val model: String = Build.MODEL
        val release: String = Build.VERSION.RELEASE

        // A track id is generated only when the shared Variable.trackId is empty, so later calls
        // reuse the same id.
        if(Variable.trackId.isEmpty()) Variable.trackId = TrackIdMd5.getTrackId()
        // Both callbacks are empty, so neither a failure nor a response has any effect on the
        // login flow.
        val callback: Callback<String> = object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {}
            override fun onResponse(response: String?, id: Int) {}
        }
        // If no location is available, latitude and longitude are sent as empty strings.
        val addressLocation = UIHelper.getLocation(this)
        val writetrackermoreBean = OpenAppinfoUpdataBean(
            Variable.trackId,
            "1",
            manufacturer + model + release,
            "${VersionUtil.getVersionName(AppBaseContext.mContext)} ",
            manufacturer,
            addressLocation?.latitude ?: "",
            addressLocation?.longitude ?: "",
            (System.currentTimeMillis() / 1000).toString(),
            "",
            "android",
            VersionUtil.getSystemVersion(),
            DimenUtil.getScreenWidth().toString() + "*" + DimenUtil.getScreenHeight().toString()
        )
        // The bean is serialized with the shared Gson instance and sent as the request body.
        val content: String = GsonUtil.COMMON_GSON.gson.toJson(writetrackermoreBean)
        RemoteApiClient.getWritetrackermore(callback, content)
    }

    companion object {
        /**
         * current defaults to 0 and is returned to MainActivity through TabEvent after login.
         */
        fun start(context: Context, current: Int = 0) {
            val starter = Intent(context, LoginActivity::class.java).also {
                it.putExtra("current", current)
                // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context, such as the
                // application context.
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(starter)
        }

        /**
         * 验证码倒计时
         */
        open class TimeCount(context: Context, tvSend: TextView, millisInFuture: Long, countDownInterval: Long) :
            CountDownTimer(millisInFuture, countDownInterval) {

            /**
             * Kept so that onTick and onFinish can resolve colours and update the same button the
             * activity passed in.
             */
            private val context: Context
            private val tvSend: TextView

            override fun onFinish() {// 计时完毕时触发
                tvSend.setText(R.string.getCode)
                tvSend.setTextColor(ContextCompat.getColor(context, R.color.c_blue_40da))
                tvSend.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {// 计时过程显示
                // Each tick re-applies the disabled state, so the button stays locked for the
                // whole countdown.
                tvSend.isEnabled = false
                tvSend.setTextColor(ContextCompat.getColor(context, R.color.c_blue_40da))
                // Integer division drops the fraction; for example, 59500 ms left shows
                // "59秒后重新获取".
                tvSend.text = "${millisUntilFinished / 1000}秒后重新获取"
            }

            /**
             * Stores the constructor arguments in the private fields declared above.
             */
            init {
                this.context = context
                this.tvSend = tvSend
            }
        }
    }


}
