/*
 * Robolectric tests for two flows that end on NewMainActivity. In the first, a weather alert
 * arrives through MipushActivity, WelcomeActivity or the push SDK's notification receiver and is
 * shown as the WeatherDialog tagged "weather". In the second, the main screen offers a release
 * from the backend's "releases" table in a MyAlertDialog, downloads it into the app's external
 * "apk" folder through OkDownload and starts an install intent. tasks() sets the running tasks the
 * system reports, and from them the app decides whether an alert goes to a main screen already
 * open or starts a new one. Every screen built through open() is kept in opened and destroyed
 * after each test.
 */
package com.melvira.www

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.liulishuo.okdownload.OkDownloadProvider
import com.melvira.www.main.MipushActivity
import com.melvira.www.main.NewMainActivity
import com.melvira.www.main.welcome.WelcomeActivity
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.view.MyAlertDialog
import com.melvira.www.view.WeatherDialog
import com.umeng.message.NotificationProxyBroadcastReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PushUpdateTest : AppTest() {

    /**
     * Controllers of the screens a test built, kept so closeScreens can destroy those still alive.
     */
    private val opened = mutableListOf<ActivityController<*>>()
    private val app get() = RuntimeEnvironment.getApplication()

    /** A weather alert as the push SDK writes a message (UMessage's JSON: title and text under "body"). */
    private val alert = """{"msg_id":"m1","display_type":"notification",
        "body":{"title":"暴雨黄色预警","text":"未来6小时有暴雨","after_open":"go_app"},
        "extra":{"sendtype_id":"3","content":"<p>未来6小时有暴雨</p>"}}"""

    @After
    fun closeScreens() {
        // Runs pending work first, so no late answer lands on a screen of a later test.
        settle() // no answer left to reach a closed screen in a later test
        // Screens already destroyed are skipped so none is destroyed twice.
        opened.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    private fun <T : Activity> open(c: Class<T>, intent: Intent? = null): T {
        // A null intent lets Robolectric build the screen with its default intent.
        val controller = Robolectric.buildActivity(c, intent).setup()
        opened.add(controller)
        return controller.get()
    }

    /** The tasks the system reports, each with the screen at its root. */
    private fun tasks(vararg roots: Class<*>) {
        val am = app.getSystemService(ActivityManager::class.java)
        // Replaces the reported task list with one task per class given, each with that class as
        // its base activity.
        shadowOf(am).setTasks(roots.map { root ->
            ActivityManager.RunningTaskInfo().apply { baseActivity = ComponentName(app, root) }
        })
    }

    /**
     * Null when no fragment is tagged "weather"; weatherTitle then gives null, while
     * weatherContent fails on its !!.
     */
    private fun weather(main: NewMainActivity) = main.supportFragmentManager.findFragmentByTag("weather") as WeatherDialog?

    private fun weatherTitle(main: NewMainActivity) = weather(main)?.view?.findViewById<TextView>(R.id.tvTitle)?.text?.toString()

    /**
     * The alert's content is loaded as HTML through loadDataWithBaseURL, so the check reads the
     * data of that last call.
     */
    private fun weatherContent(main: NewMainActivity) =
        shadowOf(weather(main)!!.requireView().findViewById<WebView>(R.id.tvContext)).lastLoadDataWithBaseURL?.data

    /**
     * The system creates the providers of the manifest when the app's process starts; Robolectric leaves that out.
     * A new process also starts FileProvider without the roots it resolved for an earlier test's folders.
     */
    private fun startDownloadProvider() {
        // Registers the download library's provider under its authority, as process start would.
        Robolectric.setupContentProvider(OkDownloadProvider::class.java, "com.melvira.www.com.liulishuo.okdownload")
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** A release as the data file lists them, its package on the real host: the stand-in offers it on its own address. */
    private fun release(version: String, path: String = "/download/app-$version.apk", size: Int = 300 * 1024) {
        // The size field is the length of the package served; the default 300 * 1024 = 307200
        // bytes is what the first download test expects on disk.
        backend.store.insert("releases", mapOf(
            "devicetype" to 1, "version" to version, "code" to 240, "content" to "1. 新增办事进度提醒",
            "des" to version, "forcestatus" to 0, "url" to "https://api.urbanhub.example" + path,
            "ceatetime" to "2023-09-01 10:00:00", "create_user" to "admin", "size" to size))
    }

    @Test
    fun aWeatherPushShowsTheAlertOnTheRunningMainScreen() {
        val main = open(NewMainActivity::class.java)
        // The main screen is reported as a running task's root, so the alert goes to the screen
        // already open.
        tasks(NewMainActivity::class.java)
        val push = open(MipushActivity::class.java)
        push.onMessage(Intent().putExtra("body", alert))
        // Gives the posted work 100 ms to put the dialog on the main screen.
        idle(100)
        assertEquals("暴雨黄色预警", weatherTitle(main))
        assertEquals("<p>未来6小时有暴雨</p>", weatherContent(main))
        assertTrue(push.isFinishing)
    }

    @Test
    fun aWeatherPushOpensTheMainScreenWhenTheAppIsNotRunning() {
        // Only the push screen is reported, so the app counts as not running and must start the
        // main screen itself.
        tasks(MipushActivity::class.java)
        val push = open(MipushActivity::class.java)
        push.onMessage(Intent().putExtra("body", alert))
        idle(1000)
        val next = shadowOf(push).nextStartedActivity
        assertEquals(NewMainActivity::class.java.name, next.component!!.className)
        // The main screen is built from the intent the push screen started, so it gets the alert
        // that intent carries.
        val main = open(NewMainActivity::class.java, next)
        // The alert shows only after a delay; 2100 ms lets it appear.
        idle(2100)
        assertEquals("暴雨黄色预警", weatherTitle(main))
        assertTrue(push.isFinishing)
    }

    @Test
    fun aNotificationClickOpensTheAppAndShowsTheAlert() {
        val main = open(NewMainActivity::class.java)
        // the click as the SDK's notification hands it back: its receiver, action click, the message
        app.sendBroadcast(Intent(app, NotificationProxyBroadcastReceiver::class.java)
            .putExtra(NotificationProxyBroadcastReceiver.EXTRA_KEY_MSG, alert)
            .putExtra(NotificationProxyBroadcastReceiver.EXTRA_KEY_ACTION, NotificationProxyBroadcastReceiver.EXTRA_ACTION_CLICK))
        idle()
        // The click first starts the splash screen.
        assertEquals(WelcomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        idle(100)
        // The main screen opened before the click then shows the alert.
        assertEquals("暴雨黄色预警", weatherTitle(main))
    }

    @Test
    fun aWeatherPushWhileTheMainScreenIsStoppedShowsWhenItComesBack() {
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().also { opened.add(it) }
        // The main screen is stopped before the alert comes.
        main.pause().stop()
        tasks(NewMainActivity::class.java)
        open(MipushActivity::class.java).onMessage(Intent().putExtra("body", alert))
        idle(100)
        // The title is read only after restart and resume, when the stopped screen shows the
        // alert.
        main.restart().resume()
        assertEquals("暴雨黄色预警", weatherTitle(main.get()))
    }

    @Test
    fun theSplashOpenedByAPushReadsItsBody() {
        // Stored before the splash opens.
        CacheUtils.putBoolean("firstLogin", true)
        val welcome = open(WelcomeActivity::class.java)
        welcome.onMessage(Intent().putExtra("body", alert))
        // The splash logs the body under its class name as the log tag.
        assertTrue(ShadowLog.getLogsForTag(WelcomeActivity::class.java.name).any { it.msg == alert })
        idle(1100)
        // After 1100 ms the splash has moved on to the main screen.
        assertEquals(NewMainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
    }

    /** The main screen opened with storage granted, and the dialog in which it offers the release. */
    private fun offer(): Pair<NewMainActivity, MyAlertDialog> {
        // The provider is set up before the main screen opens and checks for a release.
        startDownloadProvider()
        // Storage is granted so the offer leads straight to the download.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = open(NewMainActivity::class.java)
        // The offer appears only after the release query answers, so the dialog is awaited.
        waitUntil { ShadowDialog.getLatestDialog() is MyAlertDialog }
        return main to ShadowDialog.getLatestDialog() as MyAlertDialog
    }

    @Test
    fun aNewerReleaseIsOfferedDownloadedAndInstalled() {
        release("2.4.0")
        // Without this the app would not be allowed to hand the package to the installer.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // Registers 1024 blocks as total, free and available for the apk folder.
        ShadowStatFs.registerStats(app.getExternalFilesDir("apk"), 1024, 1024, 1024) // room for the package
        val (main, offer) = offer()
        assertEquals("2.4.0", offer.find<TextView>(R.id.tvTitle).text.toString())
        assertEquals("1. 新增办事进度提醒", offer.find<TextView>(R.id.tvContent).text.toString())
        assertEquals("残忍拒绝", offer.find<TextView>(R.id.btnNegative).text.toString())

        offer.find<TextView>(R.id.btnPositive).performClick()
        // The download can take a while, so the wait is raised to 30000 ms for the install intent.
        waitUntil(30_000) { shadowOf(main).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(main).nextStartedActivity
        // The package is saved as city_<version>.apk and shared through the app's file provider
        // under the apk path.
        assertEquals(Uri.parse("content://com.melvira.www.fileprovider/apk/city_2.4.0.apk"), install.data)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals(300L * 1024, File(app.getExternalFilesDir("apk"), "city_2.4.0.apk").length())
        val progress = ShadowDialog.getLatestDialog() as AlertDialog
        // 300 * 1024 = 307200 bytes shows as 307.2 kB, so the progress text counts in units of
        // 1000.
        assertTrue(progress.find<TextView>(R.id.update_progress_text).text.endsWith("/307.2 kB"))
    }

    @Test
    fun aPackageUnderAThousandBytesDownloadsToo() {
        // 500 bytes, below a thousand, checks that a package this small is saved whole too.
        release("2.4.0", size = 500)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        ShadowStatFs.registerStats(app.getExternalFilesDir("apk"), 1024, 1024, 1024)
        val (main, offer) = offer()
        offer.find<TextView>(R.id.btnPositive).performClick()
        waitUntil(30_000) { shadowOf(main).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertEquals(500L, File(app.getExternalFilesDir("apk"), "city_2.4.0.apk").length())
    }

    @Test
    fun aFailedDownloadSaysSo() {
        // A path the backend does not serve, so the download fails.
        release("2.4.0", "/nowhere/app-2.4.0.apk")
        val (main, offer) = offer()
        offer.find<TextView>(R.id.btnPositive).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "下载失败，请检查当前网络" }
        // After a failure no install intent is started.
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun aDownloadWithNoRoomSaysSo() {
        release("2.4.0")
        // Zero free and available blocks.
        ShadowStatFs.registerStats(app.getExternalFilesDir("apk"), 1024, 0, 0) // no room for the package
        val (main, offer) = offer()
        offer.find<TextView>(R.id.btnPositive).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "下载失败，请检查当前网络" }
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }
}
