/*
 * Robolectric tests of the identity checks. Real-name verification runs from the user tab through
 * the name and ID form and a warning screen to the face liveness screen and the result page; face
 * re-verification is started by a web page and its result goes back to that page as a script call.
 * In these tests the liveness screen finishes as soon as it is set up, and its result is handed to
 * the calling screen with receiveResult, as onActivityResult would get it. A last test covers the
 * person or operator chooser and ApproveUtil.
 */
package com.melvira.www

import android.Manifest
import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.baidu.idl.face.platform.FaceSDKManager
import com.baidu.idl.face.platform.LivenessTypeEnum
import com.melvira.www.approve.ApproveIdCardActivity
import com.melvira.www.approve.ApproveIdCardResultFragment
import com.melvira.www.approve.ApproveIdCardWarnFragment
import com.melvira.www.approve.ApproveIdChoseFragment
import com.melvira.www.approve.ApproveUtil
import com.melvira.www.approve.AuthenticationActivity
import com.melvira.www.approve.CtidApproveActivity
import com.melvira.www.base.WebBaseActivity
import com.melvira.www.main.NewMainActivity
import com.melvira.www.main.user.FaceLivenessExpActivity
import com.melvira.www.main.user.view.UserFragment
import com.melvira.www.util.ActivityIntel
import com.melvira.www.util.CacheUtils
import com.tencent.smtt.sdk.WebView as X5WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ApproveTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Takes the next intent the app started, checks its target, and builds that activity from it
     * so its extras arrive; each call consumes one intent.
     */
    private fun <T : Activity> opened(cls: Class<T>): ActivityController<T> {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** The fragment the navigation host of [activity] shows. */
    private fun shown(activity: FragmentActivity): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host)!!.childFragmentManager.fragments.last()

    /**
     * The face check as the stand-in SDK runs it: the liveness screen [from] started opens, the licence is refused,
     * and its result goes back to [from].
     */
    private fun faceCheck(from: Activity, type: String, nickname: String, idCard: String) {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(FaceLivenessExpActivity::class.java.name, intent.component!!.className)
        assertEquals(type, intent.getStringExtra("type"))
        assertEquals(nickname, intent.getStringExtra("nickname"))
        assertEquals(idCard, intent.getStringExtra("idCard"))
        val face = Robolectric.buildActivity(FaceLivenessExpActivity::class.java, intent).setup().get()
        // The liveness screen has already finished with its result set by the end of setup.
        assertTrue(face.isFinishing)
        shadowOf(from).receiveResult(intent, shadowOf(face).resultCode, shadowOf(face).resultIntent)
        // Runs the work the result posted on the main looper before the caller looks at the
        // screen.
        idle()
    }

    // ---- job 1: real-name verification ----

    @Test
    fun realNameVerificationRunsUpToTheRefusedFaceLicence() {
        signIn("13800000003")
        // Granted up front so the face step does not stop at a camera permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()
        main.find<View>(R.id.tab_5).performClick()
        idle()
        // Drops intents started while the main screen opened, so opened reads the one the userInfo
        // tap starts.
        shadowOf(app).clearNextStartedActivities()
        val me = main.supportFragmentManager.fragments.first { it is UserFragment }.requireView()
        me.tap(R.id.userInfo)
        val approve = opened(ApproveIdCardActivity::class.java).get()

        val form = shown(approve).requireView()
        form.find<EditText>(R.id.edName).setText("李四")
        form.find<EditText>(R.id.edIdCard).setText("11010519491231002X")
        form.tap(R.id.loginBtn)
        val warn = shown(approve)
        assertTrue(warn is ApproveIdCardWarnFragment)
        warn.requireView().tap(R.id.Btn)
        // the user backs out of the liveness screen and starts it again
        shadowOf(approve).receiveResult(shadowOf(app).nextStartedActivity, Activity.RESULT_CANCELED, null)
        idle()
        warn.requireView().tap(R.id.Btn)
        // The flow has set the liveness checks to the single Eye type before starting.
        assertEquals(listOf(LivenessTypeEnum.Eye), FaceSDKManager.getInstance().faceConfig.livenessTypeList)
        // Takes the intent of the second start; the first was consumed by the cancelled attempt
        // above.
        faceCheck(approve, FaceLivenessExpActivity.APPROVE, "李四", "11010519491231002X")

        val result = shown(approve)
        assertTrue(result is ApproveIdCardResultFragment)
        assertEquals("采集超时", result.requireView().text(R.id.tvResult))
        assertEquals(View.VISIBLE, result.requireView().find<View>(R.id.ctid).visibility)
        // The refused face step leaves the account's stored ID number empty.
        assertEquals("", backend.store.account("13800000003").idCard)
        result.requireView().tap(R.id.ctid)
        assertEquals("CTID认证操作指南", opened(CtidApproveActivity::class.java).get().find<TextView>(R.id.titleName).text)
    }

    @Test
    fun nameAndIdNumberAreCheckedBeforeTheFaceStep() {
        signIn("13800000003")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val approve = Robolectric.buildActivity(ApproveIdCardActivity::class.java).setup().get()
        val form = shown(approve).requireView()
        // Each pair is invalid: an empty name, a one-character name, and a 16-character ID number
        // where the valid one has 18.
        for ((name, id) in listOf("" to "11010519491231002X", "李" to "11010519491231002X", "李四" to "1101051949123100")) {
            form.find<EditText>(R.id.edName).setText(name)
            form.find<EditText>(R.id.edIdCard).setText(id)
            // Clearing toasts makes the assertion see only the toast from this tap.
            ShadowToast.reset()
            form.tap(R.id.loginBtn)
            assertEquals("请输入正确的姓名和身份证", ShadowToast.getTextOfLatestToast())
            // None of the three moves on to the warning step.
            assertTrue(shown(approve) !is ApproveIdCardWarnFragment)
        }
    }

    // ---- job 2: face re-verification for a web page ----

    @Test
    fun faceReVerificationForAWebPageRunsUpToTheRefusedLicence() {
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The last argument, 7, is the app id the page's callback later carries.
        ActivityIntel.gotoWebView(app, "https://portal.example/app/social", "社保服务", "", 7)
        val web = opened(WebBaseActivity::class.java).get()
        web.authUser("token") // the page's cityApp.authUser
        val authIntent = shadowOf(app).nextStartedActivity
        assertEquals(AuthenticationActivity::class.java.name, authIntent.component!!.className)
        val auth = Robolectric.buildActivity(AuthenticationActivity::class.java, authIntent).setup().get()

        val start = shown(auth).requireView()
        start.tap(R.id.Btn)
        // The start screen shows the cached profile name with the ID number masked but for its
        // last two digits.
        assertEquals("张三***************18", start.text(R.id.userInfo))
        faceCheck(auth, FaceLivenessExpActivity.AUTHENTICATION, "张三", "360102199001010018")

        val result = shown(auth).requireView()
        assertEquals("采集超时", result.text(R.id.tvResult))
        result.tap(R.id.Btn)
        assertTrue(auth.isFinishing)
        // Result code 12 with isAuth "0" is what the web screen gets for the refused check.
        assertEquals(12, shadowOf(auth).resultCode)
        assertEquals("0", shadowOf(auth).resultIntent.getStringExtra("isAuth"))
        shadowOf(web).receiveResult(authIntent, 12, shadowOf(auth).resultIntent)
        idle()
        // The web view's view property is a platform WebView here, whose last loaded URL
        // Robolectric records.
        val page = web.find<X5WebView>(R.id.tvContent).view as WebView
        // Whitespace is stripped so the check holds however the JSON argument is spaced.
        assertTrue(shadowOf(page).lastLoadedUrl.replace(Regex("\\s"), "").startsWith("javascript:CallBackAuthUser({\"appid\":\"7\",\"isAuth\":\"0\""))
    }

    @Test
    fun faceReVerificationWithAShortCachedProfileStartsTheCheck() {
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // With an empty cached name and ID number the check still starts and passes both empty.
        CacheUtils.putString(app, "nickname", "")
        CacheUtils.putString(app, "idCard", "")
        val auth = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        shown(auth).requireView().tap(R.id.Btn)
        faceCheck(auth, FaceLivenessExpActivity.AUTHENTICATION, "", "")
        assertEquals("采集超时", shown(auth).requireView().text(R.id.tvResult))
    }

    // ---- job 3: person / operator chooser, Alibaba real identity ----

    @Test
    fun chooserAnswersTapsAndApproveUtilRequestsNothing() {
        signIn()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val chooser = ApproveIdChoseFragment()
        // commitNow attaches the fragment at once, so its view exists for the assertions.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, chooser).commitNow()
        val view = chooser.requireView()
        val selected = ContextCompat.getColor(host, R.color.auth_select_color)
        assertEquals(selected, view.find<TextView>(R.id.tv_operator).currentTextColor)
        view.tap(R.id.ll_person)
        // Tapping the person entry sets type to 1 and swaps the two colours.
        assertEquals(1, chooser.type)
        assertEquals(selected, view.find<TextView>(R.id.tv_person).currentTextColor)
        assertEquals(ContextCompat.getColor(host, R.color.c_cc), view.find<TextView>(R.id.tv_operator).currentTextColor)
        shadowOf(app).clearNextStartedActivities()
        view.tap(R.id.nextBtn)
        // Next starts no screen from the chooser.
        assertNull(shadowOf(app).nextStartedActivity)

        ApproveUtil(host).start()
        // ApproveUtil.start sends nothing to the backend: its rpbiz table stays empty.
        assertTrue(backend.store.table("rpbiz").isEmpty())
    }
}
