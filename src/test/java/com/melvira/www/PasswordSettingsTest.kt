/*
 * Robolectric tests that drive the password, account-security, settings and notification screens
 * end to end against the backend store and the signIn and waitUntil helpers inherited from
 * AppTest. Most tests register a phone, sign in, start a screen the way the user centre does
 * through ActivityIntel, then take the intent that call queued on the application, build that
 * activity, type into its fields, tap its buttons and read the toasts. The application's queue of
 * started activities, ShadowToast and CacheUtils keys such as accessToken are shared by all the
 * helpers. A helper that takes the next started activity must run after the tap or goto that
 * queued it, or it gets a different screen or none.
 */
package com.melvira.www

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.melvira.www.base.WebBaseActivity
import com.melvira.www.function.PatternLocker.PatternLockerActivity
import com.melvira.www.function.account.AccountSecurityActivity
import com.melvira.www.function.changePwd.ChangePwdActivity
import com.melvira.www.function.changePwd.PwdManageActivity
import com.melvira.www.function.changePwd.SettingPwdActivity
import com.melvira.www.function.forgetPassword.ForgetPassWordActivity
import com.melvira.www.function.notification.notificationActivity
import com.melvira.www.function.registerloginnew.RegisterLoginNewActivity
import com.melvira.www.function.setting.AboutUsActivity
import com.melvira.www.function.setting.SettingActivity
import com.melvira.www.public_.Variable
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PasswordSettingsTest : AppTest() {

    /**
     * A getter, so every use reads the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Removes the intent from the application's queue as well as returning it, so a second call
     * returns the next start or null.
     */
    private fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

    /** The screen the last tap (or goto call) started. */
    private inline fun <reified T : Activity> opened(): T = openedScreen<T>().get()

    /**
     * Some screens start the next one only after a backend answer, so this waits for a queued
     * start before building. The class comes from T, not from the intent's component, so the type
     * argument must match the screen the tap opened.
     */
    private inline fun <reified T : Activity> openedScreen(): ActivityController<T> {
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(T::class.java, nextStarted()).setup()
    }

    /**
     * The !! fails the test at once when the id is not in the current layout.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id)!!.setText(text)

    private fun Activity.tap(id: Int) = findViewById<View>(id)!!.performClick()

    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun Activity.shown(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    /**
     * The reset stops a toast from an earlier step from ending the wait. If action shows several
     * toasts, only the text of the last one is returned.
     */
    private fun toastAfter(action: () -> Unit): String {
        ShadowToast.reset()
        action()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    /**
     * What a row of the user centre does (UserFragment calls ActivityIntel with its activity); the fragment itself is
     * not hosted here (its pull-to-refresh layout does not inflate yet).
     */
    private fun fromUserCentre(goto: (Activity) -> Unit) {
        // The FragmentActivity is only a context for goto to start from; the screen under test is
        // read from the started intent afterwards.
        goto(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
    }

    /** The password hub as the user centre opens it, once exitFirstMember has answered. */
    private fun openHub(): PwdManageActivity {
        fromUserCentre { ActivityIntel.gotoPassWordManage(it) }
        val hub = opened<PwdManageActivity>()
        // Before the hub's answer arrives both rows have the same visibility; the wait ends once
        // exactly one of set and change is shown.
        waitUntil { hub.shown(R.id.clSettingPwd) != hub.shown(R.id.clChangePwd) }
        return hub
    }

    /** Logs in on the login screen with the phone and password, as typed. */
    private fun logIn(phone: String, password: String) {
        // A fresh login screen on every call; the outcome is read by the caller from toasts or the
        // cached token.
        val login = Robolectric.buildActivity(RegisterLoginNewActivity::class.java).setup().get()
        login.type(R.id.edLoginPhone, phone)
        login.type(R.id.edLoginPw, password)
        login.tap(R.id.loginBtn)
    }

    /** The old password is refused with the stand-in's message, and the new one logs in. */
    private fun onlyTheNewPasswordLogsIn(phone: String, old: String, new: String) {
        assertEquals("账号或密码错误", toastAfter { logIn(phone, old) })
        // The token is taken before the second login so the wait below only ends when that login
        // stores a token different from this one.
        val token = CacheUtils.getString("accessToken")
        logIn(phone, new)
        waitUntil { CacheUtils.getString("accessToken") != token }
    }

    @Test
    fun forgottenPasswordIsResetBySmsCode() {
        backend.store.register("13900000061", "a password set before")
        // The phone is logged in but its password is known to the backend, so the hub offers
        // change and forget rather than set.
        signIn("13900000061")
        openHub().tap(R.id.clForgetPwd)
        val reset = opened<ForgetPassWordActivity>()
        assertEquals("重置密码", reset.text(R.id.titleName))
        // The reset screen opens with the signed-in phone already filled in.
        assertEquals("13900000061", reset.text(R.id.edPhoneAndPwd))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // A code typed before any was requested is refused on the spot.
        assertEquals("请先获取验证码", toastAfter { reset.type(R.id.edPwAndCode, "123456"); reset.tap(R.id.btn) })
        assertEquals("发送成功", toastAfter { reset.tap(R.id.tvSend) })
        val code = backend.store.lastSms("13900000061")
        // Picks a code sure to differ from the sent one: when the sent code is 000000 it types
        // 111111, otherwise 000000.
        reset.type(R.id.edPwAndCode, if (code == "000000") "111111" else "000000")
        assertEquals("验证码错误", toastAfter { reset.tap(R.id.btn) })
        reset.type(R.id.edPwAndCode, code)
        reset.tap(R.id.btn)
        // The same screen switches to the new-password step in place: edPhoneAndPwd then holds the
        // password and edPwAndCode its repeat.
        waitUntil { reset.text(R.id.btn) == "完成" }
        assertEquals("设置新的登录密码", reset.text(R.id.tvPhoneAndPwdName))
        reset.type(R.id.edPhoneAndPwd, "Abcdefg1")
        reset.type(R.id.edPwAndCode, "Abcdefg2")
        assertEquals("两次密码不一致", toastAfter { reset.tap(R.id.btn) })
        // Nine characters of lower case and digits only, refused by the format rule; the next pair
        // adds a capital and passes.
        reset.type(R.id.edPhoneAndPwd, "abcdefg12")
        reset.type(R.id.edPwAndCode, "abcdefg12")
        assertEquals("密码仅支持数字、大字母，小写字母，符号组合，并且长度需在8-18位之间，请重新输入密码",
            toastAfter { reset.tap(R.id.btn) })
        reset.type(R.id.edPhoneAndPwd, "Abcdefg12")
        reset.type(R.id.edPwAndCode, "Abcdefg12")
        assertEquals("重置完成", toastAfter { reset.tap(R.id.btn) })
        // Once the reset is done the screen closes itself.
        assertTrue(reset.isFinishing)
        // The reset account is then checked at the login screen with both passwords.
        onlyTheNewPasswordLogsIn("13900000061", "a password set before", "Abcdefg12")
    }

    @Test
    fun passwordIsChangedWithTheOldOne() {
        backend.store.register("13900000062", "Passw0rd62")
        signIn("13900000062")
        openHub().tap(R.id.clChangePwd)
        val change = opened<ChangePwdActivity>()
        assertEquals("修改密码", change.text(R.id.titleName))
        // With every field empty, the old password is the first thing asked for.
        assertEquals("请输入旧密码", toastAfter { change.tap(R.id.btn) })
        change.type(R.id.edOldPwd, "Oldpassw0rd")
        change.type(R.id.edNewPwd, "Abcdefg1")
        // Old and new filled but no repeat.
        assertEquals("请再次输入新密码（8-18位大、小写字母、数字、特殊符号组合)", toastAfter { change.tap(R.id.btn) })
        change.type(R.id.edAgainPwd, "Abcdefg2")
        assertEquals("两次密码不一致", toastAfter { change.tap(R.id.btn) })
        change.type(R.id.edNewPwd, "abcdefg1")
        change.type(R.id.edAgainPwd, "abcdefg1")
        // The old password here is still wrong, yet the format message comes first, so the local
        // checks run before the request that checks the old password.
        assertEquals("密码仅支持8到18位数字、大小写字母、特殊字符组合，请重新输入", toastAfter { change.tap(R.id.btn) })
        change.type(R.id.edNewPwd, "Abcdefg1")
        change.type(R.id.edAgainPwd, "Abcdefg1")
        assertEquals("原密码错误", toastAfter { change.tap(R.id.btn) })
        // Only now the right old password, so the server check is the last thing left to pass.
        change.type(R.id.edOldPwd, "Passw0rd62")
        assertEquals("修改完成", toastAfter { change.tap(R.id.btn) })
        assertTrue(change.isFinishing)
        onlyTheNewPasswordLogsIn("13900000062", "Passw0rd62", "Abcdefg1")
    }

    @Test
    fun firstPasswordIsSetAndTheHubThenOffersChange() {
        // A null password gives an account with no password, so the hub must offer only the set
        // row.
        backend.store.register("13900000051", null)
        signIn("13900000051")
        val hub = openHub()
        assertTrue(hub.shown(R.id.clSettingPwd))
        assertFalse(hub.shown(R.id.clChangePwd) || hub.shown(R.id.clForgetPwd))
        hub.tap(R.id.clSettingPwd)
        val set = opened<SettingPwdActivity>()
        assertEquals("设置密码", set.text(R.id.titleName))
        set.type(R.id.edNewPwd, "Abcdefg1")
        // With only the new password typed, the repeat is asked for next.
        assertEquals("请设置密码（8-18位大、小写字母、数字、特殊符号组合)", toastAfter { set.tap(R.id.btn) })
        set.type(R.id.edAgainPwd, "Abcdefg2")
        assertEquals("两次密码不一致", toastAfter { set.tap(R.id.btn) })
        set.type(R.id.edAgainPwd, "Abcdefg1")
        assertEquals("设置成功", toastAfter { set.tap(R.id.btn) })
        assertTrue(set.isFinishing)
        // Setting a password also stores isFirst_sms as the string "false".
        assertEquals("false", CacheUtils.getString("isFirst_sms"))
        assertNotEquals(null, backend.store.account("13900000051").password)
        // the hub, still open underneath, now offers change and forget
        assertFalse(hub.shown(R.id.clSettingPwd))
        assertTrue(hub.shown(R.id.clChangePwd) && hub.shown(R.id.clForgetPwd))
    }

    @Test
    fun leavingBeforeThePasswordAnswerStillTellsIt() {
        backend.store.register("13900000064", "Passw0rd64")
        signIn("13900000064")
        openHub().tap(R.id.clChangePwd)
        // The controller is kept so the screen can be paused, stopped and destroyed while the
        // request is still out.
        val change = openedScreen<ChangePwdActivity>()
        change.get().type(R.id.edOldPwd, "Passw0rd64")
        change.get().type(R.id.edNewPwd, "Abcdefg1")
        change.get().type(R.id.edAgainPwd, "Abcdefg1")
        // The screen is torn down right after the tap; the toast still appears once the answer
        // comes back.
        assertEquals("修改完成", toastAfter { change.get().tap(R.id.btn); change.pause().stop().destroy() })

        backend.store.register("13900000053", null)
        // A second account without a password, signed in within the same test, checks the same for
        // the set screen.
        signIn("13900000053")
        openHub().tap(R.id.clSettingPwd)
        val set = openedScreen<SettingPwdActivity>()
        set.get().type(R.id.edNewPwd, "Abcdefg1")
        set.get().type(R.id.edAgainPwd, "Abcdefg1")
        assertEquals("设置成功", toastAfter { set.get().tap(R.id.btn); set.pause().stop().destroy() })
    }

    @Test
    fun settingAPasswordWithAnExpiredSessionIsRefused() {
        backend.store.register("13900000052", null)
        // signIn returns the session token; logging it out on the backend after the screen is open
        // makes the set request come back as an expired login.
        val token = signIn("13900000052")
        openHub().tap(R.id.clSettingPwd)
        val set = opened<SettingPwdActivity>()
        backend.store.logout(token)
        set.type(R.id.edNewPwd, "Abcdefg1")
        set.type(R.id.edAgainPwd, "Abcdefg1")
        assertEquals("登录已过期", toastAfter { set.tap(R.id.btn) })
        // On that refusal the set screen stays open.
        assertFalse(set.isFinishing)
    }

    @Test
    fun accountSecurityShowsTheMaskedPhone() {
        signIn("13800000001")
        fromUserCentre { ActivityIntel.gotoAccountSecurity(it) }
        val security = opened<AccountSecurityActivity>()
        assertEquals("账号与安全", security.text(R.id.titleName))
        // First three digits, six asterisks, last four digits.
        assertEquals("138******0001", security.text(R.id.tvPhone))
        // only the middle four are masked, when the same four digits come again at the end
        backend.store.register("13712341234", "Abcdefg1")
        signIn("13712341234")
        fromUserCentre { ActivityIntel.gotoAccountSecurity(it) }
        assertEquals("137******1234", opened<AccountSecurityActivity>().text(R.id.tvPhone))
    }

    @Test
    fun settingsFingerprintAboutAndAgreement() {
        signIn("13800000001")
        fromUserCentre { ActivityIntel.gotoSetting(it) }
        val settings = opened<SettingActivity>()
        assertEquals("设置", settings.text(R.id.titleName))
        // In this layout the fingerprint switch has the id switchMessage.
        val fingerprint = settings.findViewById<CompoundButton>(R.id.switchMessage)!!
        // this device has no fingerprint hardware: the app says so and leaves the switch off
        fingerprint.performClick()
        assertTrue(ShadowToast.showedToast("您的手机暂不支持生物认证功能"))
        assertFalse(fingerprint.isChecked)
        assertEquals("", CacheUtils.getString("fingerprint"))
        settings.tap(R.id.about_us)
        val about = opened<AboutUsActivity>()
        // The expected text ends with a space after the version.
        assertEquals("当前版本:2.3.0 ", about.text(R.id.version_code))
        about.tap(R.id.privacyAgreement)
        // The privacy agreement from the about screen carries its page address in the "url" extra.
        assertEquals("https://portal.example/legal/privacy-agreement.html", nextStarted().getStringExtra("url"))
        // The settings screen stays usable after the about screen was built on top of it.
        settings.tap(R.id.agreement)
        val agreement = nextStarted()
        assertEquals(WebBaseActivity::class.java.name, agreement.component!!.className)
        assertEquals("https://app.example/legal/user-agreement.html", agreement.getStringExtra("url"))
    }

    @Test
    fun fingerprintSwitchedOffIsCleared() {
        signIn("13800000001")
        // A stored "1" makes the switch start checked, which the next lines rely on.
        CacheUtils.putString(app, "fingerprint", "1")
        fromUserCentre { ActivityIntel.gotoSetting(it) }
        val settings = opened<SettingActivity>()
        val fingerprint = settings.findViewById<CompoundButton>(R.id.switchMessage)!!
        assertTrue(fingerprint.isChecked)
        assertEquals("取消生物认证", toastAfter { fingerprint.performClick() })
        assertEquals("", CacheUtils.getString("fingerprint"))
    }

    @Test
    fun logOutClearsTheSession() {
        signIn("13800000001")
        fromUserCentre { ActivityIntel.gotoSetting(it) }
        val settings = opened<SettingActivity>()
        settings.tap(R.id.tvLogout)
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("确认退出登录吗？", confirm.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        // Tracks are counted before the logout so the wait below can tell when a new row arrives.
        val tracked = backend.store.table("tracks").size
        assertEquals("退出登录成功", toastAfter { confirm.findViewById<View>(R.id.btnPositive)!!.performClick() })
        assertTrue(settings.isFinishing)
        assertEquals("", CacheUtils.getString("accessToken"))
        assertEquals("", CacheUtils.getString("telephone"))
        assertEquals("", CacheUtils.getString("idCard"))
        // the next page opened carries no user
        assertEquals("", CacheUtils.getString("userid"))
        // Variable.getParameter now yields empty token and userid values in its query string.
        assertTrue(Variable.getParameter().contains("token=&userid=&"))
        waitUntil { backend.store.table("tracks").size > tracked }
        // The row written on logout carries the phone of the user who just left.
        assertEquals("13800000001", backend.store.table("tracks").last()["phone"])
        // reopened, settings no longer offers to log out
        fromUserCentre { ActivityIntel.gotoSetting(it) }
        // With no session, the logout row is hidden.
        assertFalse(opened<SettingActivity>().shown(R.id.tvLogout))
    }

    @Test
    fun notificationSettingsAndGestureLockOpen() {
        // Built directly, not through ActivityIntel.
        val notifications = Robolectric.buildActivity(notificationActivity::class.java).setup().get()
        assertEquals("消息设置", notifications.text(R.id.titleName))
        val switch = notifications.findViewById<CompoundButton>(R.id.switchMessage)!!
        // The switch starts checked.
        assertTrue(switch.isChecked)
        switch.performClick()
        // Tapping it does not flip a stored flag; it sends the user to the system's notification
        // settings for the app.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextStarted().action)
        val locker = Robolectric.buildActivity(PatternLockerActivity::class.java).setup().get()
        assertEquals("设置手势密码", locker.text(R.id.titleName))
    }
}
