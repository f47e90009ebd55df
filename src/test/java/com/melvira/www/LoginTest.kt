/*
 * Drives the app's login screens under Robolectric against the backend fixture from AppTest. Each
 * test checks what a login path leaves in CacheUtils and which activity it starts next. A test
 * builds each screen from the intent the previous step started, types into views by id, taps
 * buttons, and waits for the asynchronous replies before asserting. Started intents are taken off
 * the application shadow one at a time, so a test that reads nextStarted has to account for every
 * activity launched before the one it wants.
 */
package com.melvira.www

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.cytedor.train.qrcode.ui.ScanQRCodeActivity
import com.melvira.www.base.WebBaseActivity
import com.melvira.www.function.changePwd.SettingPwdActivity
import com.melvira.www.function.forgetPassword.ForgetPassWordActivity
import com.melvira.www.function.login.LoginActivity
import com.melvira.www.function.registerlogin.RegisterLoginActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.melvira.www.function.registerloginnew.RegisterLoginNewActivity
import com.melvira.www.function.registerloginnew.fragment.RegisterNewFragment
import com.melvira.www.function.registerloginnew.noPhoneLogin.NoPhoneLoginNewActivity
import com.melvira.www.function.userinfo.UserInfoActivity
import com.melvira.www.main.NewMainActivity
import com.melvira.www.main.user.view.UserFragment
import com.melvira.www.modules.qrcode.QRCodeLoginActivity
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {

    /**
     * A getter rather than a stored value, so each use asks RuntimeEnvironment for the application
     * of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The screen ActivityIntel.gotoLogin opens for a user who is not logged in. */
    private fun openLogin(): Activity {
        // gotoLogin only records a start intent here, and the screen is then built from that
        // intent so it gets the extras the app itself would pass.
        ActivityIntel.gotoLogin(app)
        return Robolectric.buildActivity(RegisterLoginNewActivity::class.java, nextStarted()).setup().get()
    }

    /**
     * Removes the next started intent from the application shadow. Declaring the result non-null
     * makes Kotlin reject a missing intent at this point, instead of later at a component
     * dereference.
     */
    private fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

    /**
     * setText through TextView also works for EditText fields. The !! makes a wrong id fail at
     * once instead of silently typing nowhere.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id)!!.setText(text)

    /**
     * performClick runs the view's click listener synchronously, so checks made before the tap's
     * reply arrives still need waitUntil.
     */
    private fun Activity.tap(id: Int) = findViewById<View>(id)!!.performClick()

    private fun toastAfter(action: () -> Unit): String {
        // Clearing earlier toasts first keeps the wait below from being satisfied by a toast left
        // over from a previous step.
        ShadowToast.reset()
        action()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    @Test
    fun passwordLoginStoresTheSessionAndOpensHome() {
        val login = openLogin()
        login.type(R.id.edLoginPhone, "13800000001")
        login.type(R.id.edLoginPw, "Passw0rd1")
        login.tap(R.id.loginBtn)
        // The phone number is cached only once the login reply is handled, so the test uses it as
        // the signal that the reply has been processed before reading the other keys.
        waitUntil { CacheUtils.getString("telephone") == "13800000001" }
        // Looking the cached token up in the backend store proves it is the session the server
        // issued for this phone, not just some non-empty value.
        assertEquals("13800000001", backend.store.byToken(CacheUtils.getString("accessToken")).phone)
        assertEquals("张三", CacheUtils.getString("userName"))
        assertEquals(backend.store.account("13800000001").id, CacheUtils.getString("uuid"))
        assertEquals(NewMainActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun legalPersonLoginStoresTheCompany() {
        val login = openLogin()
        // Switches the form to legal-person mode. The same phone and password fields are reused.
        login.tap(R.id.tvLegalPerson)
        login.type(R.id.edLoginPhone, "13800000002")
        login.type(R.id.edLoginPw, "Passw0rd2")
        login.tap(R.id.loginBtn)
        // A legal-person login is recognised by the company name being cached, not by the phone.
        waitUntil { CacheUtils.getString("entname") == "南昌示例科技有限公司" }
        assertEquals("true", CacheUtils.getString("isEnterprise"))
        assertEquals(NewMainActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun passwordLoginRefusals() {
        val login = openLogin()
        // The checks run in this order: the phone format first, then an empty password, and only
        // then the server. Each tap adds one more field, so each refusal in turn is reached.
        assertEquals("请输入正确的手机号", toastAfter { login.tap(R.id.loginBtn) })
        login.type(R.id.edLoginPhone, "13800000001")
        assertEquals("请输入登录密码", toastAfter { login.tap(R.id.loginBtn) })
        login.type(R.id.edLoginPw, "wrong")
        assertEquals("账号或密码错误", toastAfter { login.tap(R.id.loginBtn) })
        // A refused login leaves no token cached.
        assertEquals("", CacheUtils.getString("accessToken"))
        // a person is not a legal person
        login.tap(R.id.tvLegalPerson)
        // The phone typed earlier is still in the field; only the password changes, to the right
        // one for a personal account.
        login.type(R.id.edLoginPw, "Passw0rd1")
        assertEquals("该账号不是法人账号", toastAfter { login.tap(R.id.loginBtn) })
        // an expired password (code 501) opens the reset screen
        login.tap(R.id.tvPerson)
        login.type(R.id.edLoginPhone, "13800000003")
        login.type(R.id.edLoginPw, "Passw0rd3")
        login.tap(R.id.loginBtn)
        // peek waits without consuming the intent, so nextStarted below still gets it.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val reset = nextStarted()
        assertEquals(ForgetPassWordActivity::class.java.name, reset.component!!.className)
        assertEquals("重置密码", reset.getStringExtra("title"))
    }

    @Test
    fun firstSmsLoginGoesOnToSettingAPassword() {
        val login = openLogin()
        // Switches to SMS mode. From here on edLoginPw holds the verification code instead of a
        // password.
        login.tap(R.id.ivLoginType)
        assertEquals("验证码登录", login.findViewById<TextView>(R.id.titleName)!!.text.toString())
        login.type(R.id.edLoginPhone, "13900000011")
        assertEquals("发送成功", toastAfter { login.tap(R.id.tvLoginSend) })
        val send = login.findViewById<TextView>(R.id.tvLoginSend)!!
        // After a successful send, the button stays disabled and shows a countdown until a new
        // code may be requested.
        assertFalse(send.isEnabled)
        assertTrue(send.text.endsWith("秒后重新获取"))
        // Reads the code the backend recorded for this phone, since the test cannot receive a real
        // SMS.
        login.type(R.id.edLoginPw, backend.store.lastSms("13900000011"))
        login.tap(R.id.loginBtn)
        waitUntil { CacheUtils.getString("telephone") == "13900000011" }
        assertEquals("true", CacheUtils.getString("isFirst_sms"))
        // home, then the password screen on top of it (nextStartedActivity gives the latest first)
        assertEquals(SettingPwdActivity::class.java.name, nextStarted().component!!.className)
        assertEquals(NewMainActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun firstSmsLoginOfALegalPersonAlsoGoesOnToSettingAPassword() {
        // Clearing the stored password puts this legal-person account in the passwordless state
        // the test expects to lead to the password screen after an SMS login.
        backend.store.account("13800000002").password = null
        val login = openLogin()
        login.tap(R.id.ivLoginType)
        login.type(R.id.edLoginPhone, "13800000002")
        assertEquals("发送成功", toastAfter { login.tap(R.id.tvLoginSend) })
        login.type(R.id.edLoginPw, backend.store.lastSms("13800000002"))
        login.tap(R.id.loginBtn)
        waitUntil { CacheUtils.getString("entname") == "南昌示例科技有限公司" }
        // home's clear-top would close a password screen opened before it
        assertEquals(SettingPwdActivity::class.java.name, nextStarted().component!!.className)
        assertEquals(NewMainActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun smsLoginRefusals() {
        val login = openLogin()
        login.tap(R.id.ivLoginType)
        // In SMS mode, sending is refused while the phone field is empty.
        assertEquals("请输入正确的手机号", toastAfter { login.tap(R.id.tvLoginSend) })
        login.type(R.id.edLoginPhone, "13800000001")
        // With a phone but no code typed, the login tap fails the combined format check.
        assertEquals("手机号或验证码格式不正确", toastAfter { login.tap(R.id.loginBtn) })
        login.type(R.id.edLoginPw, "123456")
        // A well-formed code is still refused until a code has actually been requested for this
        // session.
        assertEquals("请先获取验证码", toastAfter { login.tap(R.id.loginBtn) })
        assertEquals("发送成功", toastAfter { login.tap(R.id.tvLoginSend) })
        // Picks whichever of two fixed codes differs from the one really sent, so the code typed
        // is always wrong.
        val wrong = if (backend.store.lastSms("13800000001") == "000000") "111111" else "000000"
        login.type(R.id.edLoginPw, wrong)
        assertEquals("验证码错误", toastAfter { login.tap(R.id.loginBtn) })
        assertEquals("", CacheUtils.getString("accessToken"))
    }

    /** The card page WebBaseActivity opened for the card login, and the one-time code it would hand back. */
    private fun cardPage(): Pair<WebBaseActivity, String> {
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = nextStarted()
        // The one-time code travels as the "code" query parameter of the card page URL. The !!
        // fails the test if the page was opened without one.
        val code = Uri.parse(intent.getStringExtra("url")).getQueryParameter("code")!!
        return Robolectric.buildActivity(WebBaseActivity::class.java, intent).setup().get() to code
    }

    @Test
    fun cardLoginWithAPhoneLogsIn() {
        val login = openLogin()
        // Switches to card mode. The wait below relies on ivCodeLogin existing only once the card
        // layout is shown.
        login.tap(R.id.ivSfLogin)
        waitUntil { login.findViewById<View>(R.id.ivCodeLogin) != null }
        assertEquals("社保卡登录", login.findViewById<TextView>(R.id.titleName)!!.text.toString())
        // In card mode, the phone field takes the ID card number and the password field takes the
        // holder's name.
        login.type(R.id.edLoginPhone, "360102199001010018")
        login.type(R.id.edLoginPw, "张三")
        login.tap(R.id.loginBtn)
        val (page, code) = cardPage()
        // The card page's button calls cityApp.getSocialCode(code); Robolectric runs no page script.
        page.getSocialCode(code)
        waitUntil { CacheUtils.getString("telephone") == "13800000001" }
        assertEquals("13800000001", backend.store.byToken(CacheUtils.getString("accessToken")).phone)
        assertEquals(NewMainActivity::class.java.name, nextStarted().component!!.className)
    }

    /** The phone binding screen a card login without a phone opens. */
    private fun cardWithoutAPhone(): ActivityController<NoPhoneLoginNewActivity> {
        val login = openLogin()
        login.tap(R.id.ivSfLogin)
        waitUntil { login.findViewById<View>(R.id.ivCodeLogin) != null }
        // A different card from the one in cardLoginWithAPhone. The backend answers this one with
        // no phone, so the phone-binding screen opens.
        login.type(R.id.edLoginPhone, "360102199202020036")
        login.type(R.id.edLoginPw, "王五")
        login.tap(R.id.loginBtn)
        val (page, code) = cardPage()
        page.getSocialCode(code)
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        // Returns the controller rather than the activity, so a caller can drive the screen's
        // lifecycle, as leavingThePhoneBindingBeforeItsAnswersIsQuiet does.
        return Robolectric.buildActivity(NoPhoneLoginNewActivity::class.java, nextStarted()).setup()
    }

    @Test
    fun cardWithoutAPhoneBindsOneByCode() {
        val bind = cardWithoutAPhone().get()
        assertEquals("手机验证", bind.findViewById<TextView>(R.id.titleName)!!.text.toString())
        bind.type(R.id.edPhoneAndPwd, "13900000031")
        // Sending an SMS is refused while the picture captcha field is empty.
        assertEquals("图形验证码不为空", toastAfter { bind.tap(R.id.tvSend) })
        // The captcha picture loads asynchronously. Its answer is only stored in the backend once
        // the picture has been fetched.
        waitUntil { bind.findViewById<ImageView>(R.id.ivImgCode)!!.drawable != null }
        bind.type(R.id.edGraphics, backend.store.lastCaptcha("sendImgCode"))
        bind.tap(R.id.tvSend)
        // Waits for both the recorded SMS and the disabled send button, so the code exists and the
        // countdown has started before the next step.
        waitUntil { backend.store.lastSms("13900000031") != null && !bind.findViewById<View>(R.id.tvSend)!!.isEnabled }
        bind.type(R.id.edPwAndCode, backend.store.lastSms("13900000031"))
        // Swapping the phone after the code was sent to another number makes the submit tap refuse
        // with a mismatch.
        bind.type(R.id.edPhoneAndPwd, "13900000032")
        assertEquals("手机号不符", toastAfter { bind.tap(R.id.btn) })
        bind.type(R.id.edPhoneAndPwd, "13900000031")
        bind.tap(R.id.btn)
        waitUntil { CacheUtils.getString("telephone") == "13900000031" }
        assertEquals("360102199202020036", CacheUtils.getString("idCard"))
        assertEquals(backend.store.account("13900000031").id, CacheUtils.getString("uuid"))
        // A successful bind caches the card's ID number and the new account's id, opens the
        // profile screen and finishes the binding screen.
        assertEquals(UserInfoActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(bind.isFinishing)
    }

    @Test
    fun leavingThePhoneBindingBeforeItsAnswersIsQuiet() {
        // Keeps the controller so the screen can be destroyed while its replies are still pending.
        val screen = cardWithoutAPhone()
        val bind = screen.get()
        bind.type(R.id.edPhoneAndPwd, "13900000031")
        waitUntil { bind.findViewById<ImageView>(R.id.ivImgCode)!!.drawable != null }
        bind.type(R.id.edGraphics, backend.store.lastCaptcha("sendImgCode"))
        bind.tap(R.id.tvSend)
        waitUntil { backend.store.lastSms("13900000031") != null && !bind.findViewById<View>(R.id.tvSend)!!.isEnabled }
        bind.type(R.id.edPwAndCode, backend.store.lastSms("13900000031"))
        bind.tap(R.id.btn)
        // the user backs out while the login, then the profile, is on its way
        waitUntil { CacheUtils.getString("accessToken") != "" }
        // Destroys the screen after the login reply but possibly before the profile reply. settle
        // then lets the remaining replies arrive, which must not throw.
        screen.pause().stop().destroy()
        settle()
        assertEquals("13900000031", CacheUtils.getString("telephone"))
    }

    @Test
    fun cardLoginRefusals() {
        val login = openLogin()
        login.tap(R.id.ivSfLogin)
        waitUntil { login.findViewById<View>(R.id.ivCodeLogin) != null }
        // Card-mode checks run in this order: the ID number, then the name, then the server's
        // answer for this holder.
        assertEquals("请输入正确的身份证号", toastAfter { login.tap(R.id.loginBtn) })
        login.type(R.id.edLoginPhone, "360102199001010018")
        assertEquals("请输入姓名", toastAfter { login.tap(R.id.loginBtn) })
        login.type(R.id.edLoginPw, "李四")
        assertEquals("您还未申领实体社保卡 ，请更换登陆方式", toastAfter { login.tap(R.id.loginBtn) })
        // the code-login icon goes back to the login screen in SMS mode
        login.tap(R.id.ivCodeLogin)
        waitUntil { login.findViewById<View>(R.id.ivSfLogin) != null }
        assertEquals("验证码登录", login.findViewById<TextView>(R.id.titleName)!!.text.toString())
    }

    /** The captcha text of the picture the screen got last from sendNewImgCode. */
    private fun lastCaptcha(): Pair<String, String> {
        // The newest row of the imgcode table gives the uuid of the picture shown last. The
        // captcha answer is stored under that uuid.
        val uuid = backend.store.table("imgcode").last()["uuid"] as String
        return uuid to backend.store.lastCaptcha(uuid)
    }

    @Test
    fun registerFromTheLoginLinkThenLogInWithTheCaptcha() {
        // Built with no intent, the same way the app shows this older screen.
        val old = Robolectric.buildActivity(RegisterLoginActivity::class.java).setup().get()
        waitUntil { old.findViewById<ImageView>(R.id.ivImgCode)!!.drawable != null }
        // The login captcha is captured now, because the register form fetches its own picture and
        // after that the newest imgcode row belongs to it.
        val loginCaptcha = lastCaptcha().second
        old.tap(R.id.tvClickRegister)
        waitUntil { old.findViewById<View>(R.id.regButton) != null && old.findViewById<ImageView>(R.id.ivImgCode)!!.drawable != null }
        assertTrue(FragmentManager.findFragment<Fragment>(old.findViewById<View>(R.id.regButton)!!) is RegisterNewFragment)
        old.type(R.id.edRegisterPhone, "13900000041")
        assertEquals("图形验证码不为空", toastAfter { old.tap(R.id.tvSendClick) })
        // lastCaptcha now returns the register form's picture, fetched when the form opened.
        old.type(R.id.edGraphics, lastCaptcha().second)
        assertEquals("发送成功", toastAfter { old.tap(R.id.tvSendClick) })
        old.type(R.id.edLoginCode, backend.store.lastSms("13900000041"))
        old.type(R.id.edPwd, "abcdefg1")
        // Refused with the password rule message. The accepted password below differs from this
        // one only in its capital letter.
        assertEquals("请设置登录密码（8-18位大、小写字母、数字、特殊符号组合）", toastAfter { old.tap(R.id.regButton) })
        old.type(R.id.edPwd, "Abcdefg1")
        assertEquals("注册成功", toastAfter { old.tap(R.id.regButton) })
        // After registering, the screen switches back to its login view, which is recognised by
        // the register link being shown again.
        waitUntil { old.findViewById<View>(R.id.tvClickRegister) != null }
        old.type(R.id.edLoginPhone, "13900000041")
        old.type(R.id.edLoginPw, "Abcdefg1")
        assertEquals("请输入图形验证码", toastAfter { old.tap(R.id.loginBtn) })
        // Uses the answer captured at the start, so the login view must still be showing that
        // first picture.
        old.type(R.id.edGraphics, loginCaptcha)
        old.tap(R.id.loginBtn)
        waitUntil { CacheUtils.getString("telephone") == "13900000041" }
        assertEquals(NewMainActivity::class.java.name, nextStarted().component!!.className)
        // a login gets the session of the phone typed, not of the one registered last; a wrong password is refused
        old.type(R.id.edLoginPhone, "13800000001")
        old.type(R.id.edLoginPw, "Passw0rd1")
        old.tap(R.id.loginBtn)
        waitUntil { CacheUtils.getString("telephone") == "13800000001" }
        old.type(R.id.edLoginPw, "Abcdefg1")
        assertEquals("账号或密码错误", toastAfter { old.tap(R.id.loginBtn) })
    }

    @Test
    fun webPageLoginBySmsStoresTheToken() {
        // Opens a web page and builds WebBaseActivity from the intent that gotoWebView started.
        ActivityIntel.gotoWebView(app, "https://app.example/service/index.html", "服务")
        val web = Robolectric.buildActivity(WebBaseActivity::class.java, nextStarted()).setup().get()
        // callLogin is the page's login hook. It starts LoginActivity, which is then built from
        // that intent.
        web.callLogin("2")
        val login = Robolectric.buildActivity(LoginActivity::class.java, nextStarted()).setup().get()
        login.type(R.id.edLoginPhone, "13800000001")
        assertEquals("发送成功", toastAfter { login.tap(R.id.tvSend) })
        // Types whichever of two fixed codes differs from the one really sent.
        login.type(R.id.edLoginCode, "000000".takeIf { it != backend.store.lastSms("13800000001") } ?: "111111")
        assertEquals("登录失败", toastAfter { login.tap(R.id.btnLogin) })
        login.type(R.id.edLoginCode, backend.store.lastSms("13800000001"))
        assertEquals("登录成功", toastAfter { login.tap(R.id.btnLogin) })
        // A successful login finishes the login screen, returning to the web page.
        assertTrue(login.isFinishing)
        assertEquals("13800000001", backend.store.byToken(CacheUtils.getString("accessToken")).phone)
        // the page gets that user's id, and the me tab shows that user
        val page = shadowOf(web.find<com.tencent.smtt.sdk.WebView>(R.id.tvContent).view as WebView)
        // orEmpty covers the time before anything is loaded, when the last loaded URL is null.
        waitUntil { page.lastLoadedUrl.orEmpty().contains("loginBack") }
        // The loginBack call passes the page JSON whose userid is the logged-in account's id.
        assertTrue(page.lastLoadedUrl.contains("\"userid\":\"${backend.store.account("13800000001").id}\""))
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()
        main.find<View>(R.id.tab_5).performClick()
        idle()
        // The me tab's header shows the name of the user now cached.
        assertEquals("张三", main.supportFragmentManager.fragments.first { it is UserFragment }.requireView().text(R.id.tvHead))
    }

    @Test
    fun scannedLoginCodeIsConfirmed() {
        signIn()
        // Seeds a login QR code in the waiting state, for the scan to find.
        backend.store.insert("loginqrcode", mapOf("qrcodeValue" to "nccb-login-42", "state" to "waiting"))
        // Registers a back camera so the scanner activity can open one instead of finishing at
        // once.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val scan = Robolectric.buildActivity(ScanQRCodeActivity::class.java).setup().get()
        assertFalse(scan.isFinishing)
        // what the scanner hands over once it decodes a camera frame (the camera shows no picture here)
        scan.onScanQRCodeSuccess("nccb-login-42")
        // A decoded code finishes the scanner and starts the confirmation screen.
        assertTrue(scan.isFinishing)
        val confirm = Robolectric.buildActivity(QRCodeLoginActivity::class.java, nextStarted()).setup().get()
        assertEquals("成功", toastAfter { confirm.tap(R.id.btn_login) })
        assertTrue(confirm.isFinishing)
        // Confirming moves the seeded row from waiting to confirmed.
        assertEquals("confirmed", backend.store.table("loginqrcode").last()["state"])
        // the same code again is refused with the server's message
        val again = Robolectric.buildActivity(QRCodeLoginActivity::class.java, confirm.intent).setup().get()
        assertEquals("二维码失效,请重试", toastAfter { again.tap(R.id.btn_login) })
    }
}
