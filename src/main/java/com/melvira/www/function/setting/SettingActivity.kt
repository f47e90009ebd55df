/*
 * Settings screen that toggles fingerprint unlock, opens the agreement and about pages, and logs
 * the user out. The fingerprint switch is tied to a cached "fingerprint" string, where a non-empty
 * value means enabled. onCreate, onResume and the switch listener share that value and the isFirst
 * flag, so restoring the switch on entry does not start authentication again. Turning the switch
 * on goes through FingerManager's support check, which either starts a prompt, opens system
 * enrollment or reverts the switch. Logout is confirmed in a dialog: it first uploads a device
 * tracking record, then disconnects chat, posts an EventBus refresh, wipes web cookies and
 * storage, and blanks cached credentials.
 */
package com.melvira.www.function.setting

import android.app.Activity
import android.app.Dialog
import android.app.KeyguardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast

import com.codersun.fingerprintcompat.AonFingerChangeCallback
import com.codersun.fingerprintcompat.FingerManager
import com.codersun.fingerprintcompat.SimpleFingerCheckCallback
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebStorage
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseActivity
import com.melvira.www.function.login.LoginManager
import com.melvira.www.main.MainActivity
import com.melvira.www.main.OpenAppinfoUpdataBean
import com.melvira.www.network.api.RemoteApiClient
import com.melvira.www.public_.Variable
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.DimenUtil
import com.melvira.www.util.GsonUtil
import com.melvira.www.util.UIHelper
import com.melvira.www.util.VersionUtil
import com.melvira.www.util.view.MyAlertDialog
import com.zhy.http.okhttp.callback.StringCallback

import io.rong.imkit.RongIM

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_user_setting.*

import okhttp3.Call

import org.greenrobot.eventbus.EventBus

class SettingActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }
    override fun initPresent() {

    }
    /**
     * Set in onCreate to whether fingerprint unlock is already stored; while true, the listener
     * ignores the next check change, which is the one onResume causes when it restores the switch.
     * Example: stored "1" makes isFirst true, onResume checks the switch, and the listener clears
     * isFirst and returns without prompting.
     */
    var isFirst = true
    override fun onRestart() {
        super.onRestart()
    }

    override fun setContentView() {
        setContentView(R.layout.activity_user_setting)
    }


    /**
     * The logout entry is visible only while LoginManager reports a login.
     */
    override fun initData() {
        if(!LoginManager.isLogin()) {
            tvLogout.visibility = View.GONE
        } else {
            tvLogout.visibility = View.VISIBLE
        }
        titleName.text = getString(R.string.setting)
        switchMessage.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Only one programmatic change is skipped; after isFirst is cleared, every later
                // change runs the full logic, including changes that onResume makes on later
                // resumes.
                if(isFirst) {
                    isFirst = false
                    return
                }
                if(isChecked) {
                    // Unchecking here calls this listener again with isChecked false, so the else
                    // branch shows its toast and clears the value again before the login screen
                    // opens.
                    if(!LoginManager.isLogin()) {
                        CacheUtils.putString(AppBaseContext.mContext, "fingerprint", "")
                        switchMessage.isChecked = false
                        ActivityIntel.gotoLogin(this@SettingActivity)
                    } else {
                        // FingerManager is consulted only on API 23 and up; below that the switch
                        // is reverted and the stored flag cleared.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            when(FingerManager.checkSupport(this@SettingActivity)) {
                                FingerManager.SupportResult.DEVICE_UNSUPPORTED -> {//不支持

                                    Toast.makeText(this@SettingActivity, "您的手机暂不支持生物认证功能", Toast.LENGTH_SHORT).show()
                                    switchMessage.isChecked = false
                                }
                                // The switch stays checked while the user enrolls, but nothing is
                                // stored yet, so the next onResume unchecks it and the else branch
                                // below runs.
                                FingerManager.SupportResult.SUPPORT_WITHOUT_DATA -> {//支持，但是没有指纹
                                    gotoFingerprintSetting(this@SettingActivity)
                                }
                                FingerManager.SupportResult.SUPPORT -> {//支持

                                        // The flag becomes "1" only in onSucceed; until then the
                                        // switch is checked but nothing is stored, so leaving and
                                        // returning resets it. onCancel unchecks the switch, which
                                        // runs the else branch below to clear the flag.
                                        FingerManager.build()
                                                .setApplication(application)
                                                .setTitle("指纹验证")//设置标题
                                                .setDes("请按下指纹")//设置指纹验证的描述
                                                .setNegativeText("取消")//设置取消按钮
                                                .setFingerCheckCallback(object : SimpleFingerCheckCallback() {
                                                    override fun onSucceed() {//指纹验证成功
                                                       CacheUtils.putString(AppBaseContext.mContext, "fingerprint", "1")
                                                    }

                                                    override fun onError(errorCode: String) {
                                                    }

                                                    override fun onCancel() {
                                                        switchMessage.isChecked = false
                                                    }

                                                })
                                                .setFingerChangeCallback(object : AonFingerChangeCallback() {
                                                    // When the enrolled fingerprints change, the flag is
                                                    // cleared, so the next resume shows the switch off.
                                                    override fun onFingerDataChange() {
                                                        CacheUtils.putString(AppBaseContext.mContext, "fingerprint", "")
                                                    }

                                                })
                                                .create()
                                                .startListener(this@SettingActivity)
                                }
                            }
                        } else{
                            Toast.makeText(this@SettingActivity, "您的手机暂不支持生物认证功能", Toast.LENGTH_SHORT).show()
                            switchMessage.isChecked = false
                            CacheUtils.putString(AppBaseContext.mContext, "fingerprint", "")
                        }

                    }
                } else {
                    // Reached both when the user turns the switch off and after every programmatic
                    // uncheck above, so this toast also follows a refused or cancelled enable.
                    UIHelper.showToastAsCenter(this@SettingActivity, "取消生物认证")
                    CacheUtils.putString(AppBaseContext.mContext, "fingerprint", "")
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val value = CacheUtils.getString("fingerprint")
        // An empty cached string means disabled; any other value makes the listener skip its first
        // event.
        isFirst = (value != "")
    }

    override fun onResume() {
        super.onResume()
        val value = CacheUtils.getString("fingerprint")
        // Runs on every resume, so after returning from login, enrollment settings or the prompt,
        // the switch matches the cached flag; CompoundButton notifies the listener only when the
        // state actually changes.
        switchMessage.isChecked = (value != "")
    }


    override fun onViewClick() {
        ivBack.setOnClickListener {
            finish()
        }
        agreement.setOnClickListener {
            ActivityIntel.gotoWebView(this@SettingActivity, "https://app.example/legal/user-agreement.html", "用户协议")
        }
        about_us.setOnClickListener {
            ActivityIntel.gotoAboutUsActivity(this@SettingActivity)
        }
        tvLogout.setOnClickListener {
            // The dialog has empty content; confirming runs logout, closes this screen and shows a
            // success toast, and tapping outside dismisses it.
            val dialog = MyAlertDialog(this, R.layout.dialog_answer_activity)
                    .setTitle("确认退出登录吗？")
            dialog.setContent("")
                    .setPositiveButton("确认")
                    .setNegativeButton("取消")
                    .onPositive(object : MyAlertDialog.OnCloseListener {
                        override fun onClick(closingDialog: Dialog, isPositive: Boolean) {
                            logout()
                            finish()
                            UIHelper.showToastAsCenter(this@SettingActivity, "退出登录成功")
                        }
                    }).show()
            dialog.setCanceledOnTouchOutside(true)
        }
    }

    /**
     * Clears session state in memory, in the web SDK and in CacheUtils; the "fingerprint" key is
     * not touched, so the switch setting survives logout.
     */
    private fun logout() {
        // Sent first because it reads Variable.trackId, which is cleared further down.
        getWritetrackermore()
        RongIM.getInstance().disconnect()
        val event = MainActivity.RefreshEvent()
        // Posts a RefreshEvent with current set to 2 for MainActivity's subscribers.
        event.current = 2
        EventBus.getDefault().post(event)
        CookieSyncManager.createInstance(applicationContext)
        val cookieManager = CookieManager.getInstance()
        // Both branches remove session and all cookies; API 21 and up persists the removal with
        // flush, older versions through CookieSyncManager.sync, which needs the createInstance
        // call above.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null)
            cookieManager.removeAllCookie()
            cookieManager.flush()
        }else {
            cookieManager.removeSessionCookies(null)
            cookieManager.removeAllCookie()
            CookieSyncManager.getInstance().sync()
        }
        WebStorage.getInstance().deleteAllData()
        Variable.trackId = ""
        CacheUtils.putString(AppBaseContext.mContext, "accessToken", "")
        // The in-memory token on MainActivity is cleared as well as the cached accessToken, so
        // code reading either one sees the logout.
        MainActivity.token = ""
        CacheUtils.putString(AppBaseContext.mContext, "refreshToken", "")
        CacheUtils.putString(AppBaseContext.mContext, "userName", "")
        CacheUtils.putString(AppBaseContext.mContext, "code", "")
        CacheUtils.putString(AppBaseContext.mContext, "userid", "")
        CacheUtils.putString(AppBaseContext.mContext, "telephone", "")
        CacheUtils.putString(AppBaseContext.mContext, "trackid", "")
        CacheUtils.putString(AppBaseContext.mContext, "uuid", "")
        CacheUtils.putString(AppBaseContext.mContext, "user_head", "")
        CacheUtils.putString(AppBaseContext.mContext, "idCard", "")
        CacheUtils.putString(AppBaseContext.mContext, "isEnterprise", "")
        // carList is stored through putArraylist, so it is reset to an empty list rather than a
        // blank string.
        CacheUtils.putArraylist(AppBaseContext.mContext, "carList", ArrayList())
    }

    /**
     * Builds a device tracking record and posts it as JSON; both callbacks are empty, so logout
     * continues whatever the upload returns.
     */
    fun getWritetrackermore() {
        val manufacturer = android.os.Build.MANUFACTURER
        val model = android.os.Build.MODEL
        val systemVersion = android.os.Build.VERSION.RELEASE
        val location = UIHelper.getLocation(this)

        val trackId = Variable.trackId
        // Manufacturer, model and release version are joined with no separator.
        val deviceProduct = manufacturer + model + systemVersion
        val versionName = VersionUtil.getVersionName(AppBaseContext.mContext) + " "
        val deviceModel = manufacturer.toString()
        // With no location both coordinates become empty strings; otherwise each Double is sent in
        // its toString form.
        val latitude = location?.latitude ?: ""
        val longitude = location?.longitude ?: ""
        // Unix time in whole seconds, e.g. 1700000000123 ms becomes "1700000000".
        var trackTime: String = (System.currentTimeMillis() / 1000).toString()
        val systemOSVersion = VersionUtil.getSystemVersion().toString()
        // Formatted as width*height, e.g. "1080*1920".
        val resolution = DimenUtil.getScreenWidth().toString() + "*" + DimenUtil.getScreenHeight()
        val bean = OpenAppinfoUpdataBean(trackId, "1", deviceProduct, versionName,
                deviceModel, latitude.toString(), longitude.toString(), trackTime, "", "android", systemOSVersion,resolution)

        val body = GsonUtil.COMMON_GSON.gson.toJson(bean)
        RemoteApiClient.getWritetrackermore(object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {

            }

            override fun onResponse(response: String?, id: Int) {
            }

        }, body)
    }

    /**
     * 检测手机是否支持指纹功能
     */
    fun supportFingerprint(): Int {
        //检测api版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Toast.makeText(this, "您的系统版本过低，不支持指纹功能", Toast.LENGTH_SHORT).show()
            return 1
        } else {
            // Returns 3 when the keyguard is secure, 2 when no secure lock screen is set, and 1
            // below API 23 or on any exception; each result other than 3 also shows a toast.
            try {
                //获取锁屏管理类
                val keyguardManager = getSystemService(KeyguardManager::class.java)
                if (!keyguardManager.isKeyguardSecure) {
                    //检测是否设置锁屏
                    Toast.makeText(this, "您还未设置锁屏，请先设置锁屏并添加一个指纹", Toast.LENGTH_SHORT).show()
                    return 2
                }

                if (!keyguardManager.isKeyguardSecure) {
                    Toast.makeText(this, "您的手机不支持指纹功能", Toast.LENGTH_SHORT).show()
                    return 1
                }
                return 3

            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, "您的手机不支持指纹功能", Toast.LENGTH_SHORT).show()
                return 1
            }

        }

    }
    /**
     * Returns true only when every check passes in order: API 23 or later, fingerprint hardware
     * detected, secure keyguard, at least one enrolled fingerprint. The first failing check
     * returns false, and the platform FingerprintManager is used directly rather than
     * FingerManager.
     */
    fun getFingerprint(): Boolean {
        // 1.android 版本是否支持指纹
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false
        }

        // 2.硬件是否支持指纹
        val keyguardManager = getSystemService(KeyguardManager::class.java)
        val fingerprintManager = getSystemService(FingerprintManager::class.java)
        //是否支持指纹
        if (!fingerprintManager.isHardwareDetected) {
            return false
        }
        // 3.锁屏的情况下是否支持指纹
        if (!keyguardManager.isKeyguardSecure){
            return false
        }
        //是否有指纹录入
        if (!fingerprintManager.hasEnrolledFingerprints()){
            return false
        }
        return true
    }

    /**
     * 用于跳转到系统指纹录入界面
     *
     * @param activity
     */
    fun gotoFingerprintSetting(activity: Activity) {
        // The target is chosen by case-sensitive substring match on Build.MANUFACTURER, with one
        // branch also testing Build.BOARD, and the first matching branch wins. Most branches name
        // an explicit settings component; one uses the standard enroll action on API 28 and up and
        // security settings below that. Any other device returns without starting anything,
        // leaving the caller's switch checked until the next resume.
        var intent = Intent();

        if (Build.MANUFACTURER.contains("Xiaomi")) {//小米
            intent.setComponent(ComponentName("com.android.settings",
                    "com.android.settings.NewFingerprintActivity"));
            intent.setAction("android.settings.FINGERPRINT_SETUP");
        } else if (Build.MANUFACTURER.contains("HUAWEI") || Build.BOARD.contains("HONOR")) {//华为荣耀
            val comp = ComponentName("com.android.settings",
                    "com.android.settings.fingerprint.FingerprintSettingsActivity")
            intent.setAction("android.intent.action.VIEW");
            intent.setComponent(comp);
        } else if (Build.MANUFACTURER.contains("OPPO")) {
            val comp = ComponentName("com.coloros.fingerprint",
                    "com.coloros.fingerprint.FingerprintSettings")
            intent.setAction("android.intent.action.VIEW");
            intent.setComponent(comp);
        }  else if (Build.MANUFACTURER.contains("OnePlus")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                intent = Intent(Settings.ACTION_FINGERPRINT_ENROLL);
            } else {
                intent = Intent(Settings.ACTION_SECURITY_SETTINGS);
            }
        } else {
            // 其他厂商不跳转
            return
        }
        activity.startActivity(intent);
    }
}
