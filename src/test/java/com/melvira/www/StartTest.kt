/*
 * Robolectric tests cover start-up and the main screen. The welcome screen routes to the guide,
 * the main screen or the fingerprint lock; the guide shows an agreement dialog and a permission
 * request; the main screen switches tabs, gates the health-code tab behind login and identity, and
 * exits on a second back. Further tests cover session refresh and expiry at start and the older
 * TabHost-based MainActivity. Each screen opened through open() is recorded, and after every test
 * closeScreens settles pending work and then pauses, stops and destroys those not yet destroyed.
 * The fingerprint test puts TestKeyStore in place of the AndroidKeyStore provider and restores the
 * platform one in finally.
 */
package com.melvira.www

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.widget.TabHost
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.WebBaseActivity
import com.melvira.www.function.biologyApprove.EmptyActivity
import com.melvira.www.function.registerloginnew.RegisterLoginNewActivity
import com.melvira.www.approve.ApproveIdCardActivity
import com.melvira.www.main.GuidePageActivity
import com.melvira.www.main.MainActivity
import com.melvira.www.main.MoreFragment
import com.melvira.www.main.NewMainActivity
import com.melvira.www.main.jkcode.view.jkCodeFragment
import com.melvira.www.main.news.NewsListFragment
import com.melvira.www.main.user.view.UserFragment
import com.melvira.www.main.welcome.WelcomeActivity
import com.melvira.www.public_.Variable
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.view.MyAlertDialog
import org.greenrobot.eventbus.EventBus
import org.junit.After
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import android.app.ActivityManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Process
import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    /**
     * Controllers from open(), or added by hand, that closeScreens tears down after the test.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun closeScreens() {
        settle() // no answer left to reach a closed screen in a later test
        // Skips activities already destroyed; the others go through pause, stop, destroy in that
        // order.
        opened.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    /**
     * setup() creates, starts and resumes the activity with the optional intent, and the
     * controller is kept for teardown.
     */
    private fun <T : Activity> open(c: Class<T>, intent: android.content.Intent? = null): T {
        val controller = Robolectric.buildActivity(c, intent).setup()
        opened.add(controller)
        return controller.get()
    }

    /**
     * Class name of the next started activity, or null when none is queued; reading it removes it
     * from the queue.
     */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity?.component?.className

    /**
     * A tab counts as selected when its label's current colour equals c_blue_40.
     */
    private fun tabSelected(main: Activity, textId: Int) =
        main.find<TextView>(textId).currentTextColor == ContextCompat.getColor(main, R.color.c_blue_40)

    /**
     * A fresh install: the welcome screen goes to the three-page guide. The last page's button
     * shows the agreement dialog with two links. Accepting sets firstLogin and asks for
     * permissions including CAMERA, and a refusal still leads to the main screen.
     */
    @Test
    fun firstRunOpensTheGuide() {
        assertTrue(RuntimeEnvironment.getApplication() is AppBaseContext)
        val welcome = open(WelcomeActivity::class.java)
        // idle(1100) lets the welcome screen's timed step run before the started activity is read.
        idle(1100)
        assertEquals(GuidePageActivity::class.java.name, started(welcome))
        assertTrue(welcome.isFinishing)

        val guide = open(GuidePageActivity::class.java)
        val pager = guide.find<ViewPager>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.count)
        // The pager also keeps neighbouring pages as children, so the button is picked as the only
        // ImageView that has a click listener.
        pager.currentItem = 2
        idle(500)
        val button = (0 until pager.childCount).map { pager.getChildAt(it).find<ImageView>(R.id.text) }
            .single { it.hasOnClickListeners() }
        button.performClick()
        val dialog = ShadowDialog.getLatestDialog() as MyAlertDialog
        assertEquals("用户协议与隐私政策", dialog.find<TextView>(R.id.tvTitle).text.toString())
        val content = dialog.find<TextView>(R.id.tvContent)
        val text = content.text as Spanned
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
        assertEquals(listOf("《隐私政策》", "《服务协议》"),
            links.map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() })
        // links[1] is 《服务协议》, which opens the user agreement URL in WebBaseActivity.
        links[1].onClick(content)
        val web = shadowOf(guide).nextStartedActivity
        assertEquals(WebBaseActivity::class.java.name, web.component!!.className)
        assertEquals("https://app-portal.example/legal/user-agreement.html", web.getStringExtra("url"))

        dialog.find<TextView>(R.id.btnPositive).performClick()
        // firstLogin true is what makes a later start skip the guide, as the next test shows.
        assertTrue(CacheUtils.getBoolean("firstLogin"))
        // The permission request goes out as a started-for-result intent whose extra lists the
        // permission names asked for.
        val asked = shadowOf(guide).nextStartedActivityForResult.intent
            .getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        assertTrue(asked.contains(Manifest.permission.CAMERA))
        // the user refuses: the app goes on all the same
        guide.fragmentManager.findFragmentByTag("RxPermissions")
            .onRequestPermissionsResult(42, asked, IntArray(asked.size) { PackageManager.PERMISSION_DENIED })
        idle(100)
        assertEquals(NewMainActivity::class.java.name, started(guide))
        assertTrue(guide.isFinishing)
    }

    @Test
    fun laterRunsOpenTheMainScreenOrTheFingerprintLock() {
        // With firstLogin set, the welcome screen goes to the main screen after its delay. With
        // fingerprint "1" also stored, it starts EmptyActivity at once.
        CacheUtils.putBoolean("firstLogin", true)
        val welcome = open(WelcomeActivity::class.java)
        idle(1100)
        assertEquals(NewMainActivity::class.java.name, started(welcome))
        assertTrue(welcome.isFinishing)

        CacheUtils.putString("fingerprint", "1")
        val locked = open(WelcomeActivity::class.java)
        // No idle before this check: the lock is started during setup itself.
        assertEquals(EmptyActivity::class.java.name, started(locked))
        assertTrue(locked.isFinishing)
    }

    @Test
    fun mainScreenSwitchesTabsAndLeavesOnTheSecondBack() {
        val main = open(NewMainActivity::class.java)
        assertTrue(tabSelected(main, R.id.tab1_TEXT))
        main.find<android.view.View>(R.id.tab_2).performClick()
        idle(100)
        assertTrue(tabSelected(main, R.id.tab2_TEXT))
        assertTrue(main.supportFragmentManager.fragments.any { it is MoreFragment && !it.isHidden })
        main.find<android.view.View>(R.id.tab_4).performClick()
        idle(100)
        assertTrue(main.supportFragmentManager.fragments.any { it is NewsListFragment && !it.isHidden })
        main.find<android.view.View>(R.id.tab_5).performClick()
        idle(100)
        assertTrue(main.supportFragmentManager.fragments.any { it is UserFragment && !it.isHidden })

        // the health code asks for a login first
        main.find<android.view.View>(R.id.tab_3).performClick()
        // Signed out, the health-code tab starts login and leaves tab 5, the last one chosen,
        // selected.
        assertEquals(RegisterLoginNewActivity::class.java.name, started(main))
        assertTrue(tabSelected(main, R.id.tab5_TEXT))

        // current counts from 0, so 1 selects the second tab.
        EventBus.getDefault().post(MainActivity.TabEvent().apply { current = 1 })
        idle(100)
        assertTrue(tabSelected(main, R.id.tab2_TEXT))

        main.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertTrue(!main.isFinishing)
        // The first back only shows the toast; a second back right after it finishes the screen.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun healthCodeTabAsksForTheRealNameThenOpens() {
        // Signed in, the health-code tab shows jkCodeFragment. After idCard is blanked, leaving
        // the tab and tapping it again leads to ID approval instead.
        signIn()
        settle()
        val main = open(NewMainActivity::class.java)
        settle()
        main.find<android.view.View>(R.id.tab_3).performClick()
        idle(100)
        assertTrue(tabSelected(main, R.id.tab3_TEXT))
        assertTrue(main.supportFragmentManager.fragments.any { it is jkCodeFragment && !it.isHidden })

        CacheUtils.putString("idCard", "")
        // Going to tab 1 first makes the next tab 3 tap a new selection that checks idCard again.
        main.find<android.view.View>(R.id.tab_1).performClick()
        main.find<android.view.View>(R.id.tab_3).performClick()
        assertEquals(ApproveIdCardActivity::class.java.name, started(main))
    }

    @Test
    fun startRefreshesTheSessionReportsTheLaunchAndOffersNoUpdate() {
        // The refresh token r1, known to the store, makes start-up fetch a new access token, saved
        // both in CacheUtils and in MainActivity.token. Start-up also stores a launch record in
        // tracks and shows no update dialog.
        val first = signIn()
        // the refresh token a login leaves
        backend.store.insert("refreshtoken", mapOf("refresh_token" to "r1", "phone" to "13800000001"))
        CacheUtils.putString("refreshToken", "r1")
        val main = open(NewMainActivity::class.java)
        settle()
        val token = CacheUtils.getString("accessToken")
        assertTrue(token.isNotEmpty() && token != first)
        assertEquals(token, MainActivity.token)
        val track = backend.store.table("tracks").last()
        assertEquals("13800000001", track["phone"])
        // appVersion is checked exactly as stored, trailing space included.
        assertEquals("2.3.0 ", track["appVersion"])
        // the installed version is the newest release: no offer
        assertTrue(ShadowDialog.getShownDialogs().none { it is MyAlertDialog })
        assertTrue(!main.isFinishing)
        // web apps get the user's id
        val userid = CacheUtils.getString("userid")
        assertTrue(userid.isNotEmpty())
        // The parameter string carries the userid between & separators.
        assertTrue(Variable.getParameter().contains("&userid=$userid&"))
    }

    @Test
    fun anExpiredSessionIsClearedAndA401OpensLogin() {
        // a token the backend does not know: checklogin refuses it
        CacheUtils.putString("accessToken", "expired")
        CacheUtils.putString("idCard", "360102199001010018")
        CacheUtils.putString("telephone", "13800000001")
        CacheUtils.putString("userid", "u1")
        MainActivity.token = "expired"
        open(NewMainActivity::class.java)
        settle()
        // Every cached identity field and the in-memory token are cleared, not only the access
        // token.
        assertEquals("", CacheUtils.getString("accessToken"))
        assertEquals("", CacheUtils.getString("idCard"))
        assertEquals("", CacheUtils.getString("telephone"))
        assertEquals("", CacheUtils.getString("userid"))
        assertEquals("", MainActivity.token)

        // a valid session whose refresh token the backend refuses with 401
        signIn()
        // A valid access token paired with a refresh token the backend refuses.
        CacheUtils.putString("refreshToken", "stale")
        val main = open(NewMainActivity::class.java)
        settle()
        assertEquals("", CacheUtils.getString("accessToken"))
        // Drains every queued start, since others may come before login; generateSequence stops at
        // the first null.
        val next = generateSequence { shadowOf(main).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(next.toString(), next.contains(RegisterLoginNewActivity::class.java.name))
    }

    @Test
    @Config(instrumentedPackages = ["com.melvira.www.main"]) // its clock: the one the test moves on
    fun comingBackAfterFiveMinutesAsksForTheFingerprint() {
        // With fingerprint on, the app in the background and six minutes passing, the return
        // starts EmptyActivity. The lock shows 指纹验证, and a successful fingerprint toasts 验证成功 and
        // goes back to the main screen.
        signIn()
        settle()
        CacheUtils.putString("fingerprint", "1")
        val controller = Robolectric.buildActivity(NewMainActivity::class.java).setup()
        opened.add(controller)
        val main = controller.get()
        settle()
        val am = main.getSystemService(ActivityManager::class.java)
        val process = ActivityManager.RunningAppProcessInfo(main.packageName, Process.myPid(), null)
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        // The only process listed is this app's, marked cached, so the app sees itself in the
        // background when it stops.
        shadowOf(am).setProcesses(listOf(process))
        controller.pause().stop()
        // Six minutes on the idle clock, more than the five minutes named in the test.
        idle(Duration.ofMinutes(6).toMillis())
        controller.restart().start().resume()
        val gate = shadowOf(main).nextStartedActivity
        assertEquals(EmptyActivity::class.java.name, gate.component!!.className)

        // the lock asks for the fingerprint and lets the user in
        val app = RuntimeEnvironment.getApplication()
        // Fingerprint hardware is reported present with one enrolled fingerprint, so the lock can
        // prompt.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        val fingerprints = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setDefaultFingerprints(1)
        // The test provider goes first, so KeyStore and AES KeyGenerator lookups reach it; the
        // platform provider, if any, is kept to be put back.
        val platformKeyStore = Security.getProvider("AndroidKeyStore")
        Security.removeProvider("AndroidKeyStore")
        Security.insertProviderAt(TestKeyStore(), 1)
        try {
            val lock = open(EmptyActivity::class.java, gate)
            assertEquals("指纹验证", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
            fingerprints.authenticationSucceeds()
            idle(100)
            assertEquals("验证成功", ShadowToast.getTextOfLatestToast())
            assertEquals(NewMainActivity::class.java.name, started(lock))
            assertTrue(lock.isFinishing)
        } finally {
            Security.removeProvider("AndroidKeyStore")
            // addProvider appends, so the platform provider returns at the end of the list rather
            // than at its old position.
            if (platformKeyStore != null) Security.addProvider(platformKeyStore)
        }
    }

    /** An in-memory "AndroidKeyStore" (the emulator has no key store service) for the fingerprint prompt's key. */
    private class TestKeyStore : Provider("AndroidKeyStore", "1", "in-memory AndroidKeyStore") {
        /**
         * Keys by alias, shared by every Store and Generator this provider creates, since both are
         * inner classes of the same instance.
         */
        val stored = HashMap<String, Key>()

        /**
         * newInstance builds a fresh engine on each lookup, but all of them read and write the
         * same stored map.
         */
        init {
            putService(object : Service(this, "KeyStore", "AndroidKeyStore", "Store", null, null) {
                override fun newInstance(constructorParameter: Any?): Any = Store()
            })
            putService(object : Service(this, "KeyGenerator", "AES", "Generator", null, null) {
                override fun newInstance(constructorParameter: Any?): Any = Generator()
            })
        }

        /**
         * Holds only keys. Key entries are stored by alias, certificates are never kept, and load
         * and store do nothing because nothing outlives this provider object.
         */
        inner class Store : KeyStoreSpi() {
            override fun engineGetKey(alias: String, password: CharArray?) = stored[alias]
            override fun engineContainsAlias(alias: String) = alias in stored
            override fun engineDeleteEntry(alias: String) { stored.remove(alias) }
            override fun engineAliases(): Enumeration<String> = Collections.enumeration(stored.keys)
            override fun engineSize() = stored.size
            override fun engineIsKeyEntry(alias: String) = alias in stored
            override fun engineLoad(stream: InputStream?, password: CharArray?) {}
            override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
            override fun engineGetCertificate(alias: String): Certificate? = null
            override fun engineGetCreationDate(alias: String): Date? = null
            override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { stored[alias] = key }
            /**
             * Raw key bytes and certificate entries are refused with
             * UnsupportedOperationException.
             */
            override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) {
                throw UnsupportedOperationException()
            }
            override fun engineSetCertificateEntry(alias: String, cert: Certificate) {
                throw UnsupportedOperationException()
            }
            override fun engineIsCertificateEntry(alias: String) = false
            override fun engineGetCertificateAlias(cert: Certificate): String? = null
            override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        }

        /**
         * Takes the alias from the KeyGenParameterSpec passed to init; a spec of another type
         * throws ClassCastException. Each generated key is a random 16-byte AES key stored under
         * that alias, so the app can fetch it later through Store.
         */
        inner class Generator : KeyGeneratorSpi() {
            private var alias = ""
            override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
                alias = (params as KeyGenParameterSpec).keystoreAlias
            }
            /**
             * The other init forms leave the alias as it was.
             */
            override fun engineInit(random: SecureRandom?) {}
            override fun engineInit(keysize: Int, random: SecureRandom?) {}
            override fun engineGenerateKey(): SecretKey =
                SecretKeySpec(ByteArray(16).also { SecureRandom().nextBytes(it) }, "AES").also { stored[alias] = it }
        }
    }

    /** The real TabHost and TabSpec in place of Robolectric's, which add no tab views to the TabWidget. */
    @Implements(TabHost::class)
    class RealTabHost : ShadowViewGroup()

    @Implements(TabHost.TabSpec::class)
    class RealTabSpec

    /**
     * With real TabHost behaviour the widget holds five tabs, and clicking the second child moves
     * currentTab from 0 to 1 at once.
     */
    @Test
    @Config(shadows = [RealTabHost::class, RealTabSpec::class])
    fun theOlderMainActivityOpensWithItsTabs() {
        val main = open(MainActivity::class.java)
        val tabs = main.find<TabHost>(R.id.tabhost)
        assertEquals(5, tabs.tabWidget.tabCount)
        assertEquals(0, tabs.currentTab)
        tabs.tabWidget.getChildAt(1).performClick()
        assertEquals(1, tabs.currentTab)
    }
}
