package com.melvira.www

import android.app.Activity
import android.app.Dialog
import android.content.pm.Signature
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.melvira.www.public_.PublicRequest
import com.melvira.www.util.ButtonClickUtils
import com.melvira.www.util.CacheUtils
import com.melvira.www.util.network.NetworkMonitorManager
import com.zhy.http.okhttp.OkHttpUtils
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import java.io.IOException
import java.time.Duration

/**
 * Base of the app's tests: starts the backend stand-in on a free 127.0.0.1 port and points the app at it through
 * backend.url, and at its public key through backend.rsa.key, before Robolectric starts the manifest's Application
 * for each test.
 */
abstract class AppTest {
    companion object {
        /**
         * One stand-in for the whole run: the app's HTTP client (a process-wide singleton, as in the app) keeps the
         * address it was built with. Each test starts it over from its data files.
         */
        val backend: Backend by lazy { Backend.start() }

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            System.setProperty("backend.url", backend.url())
            System.setProperty("backend.rsa.key", backend.publicKey())
        }
    }

    /**
     * Each test is a fresh start of the app: the backend from its data files, no click throttled yet, CacheUtils
     * opening this test's preferences (its static field would keep the first test's), and no screen of an earlier
     * test left listening on the event bus, the local broadcasts or the network monitor (process singletons that
     * outlive the screens of a test).
     */
    @Before
    fun startOver() {
        backend.reset()
        ButtonClickUtils.clearClickRecord()
        CacheUtils::class.java.getDeclaredField("mSharedPreferences").apply { isAccessible = true }.set(null, null)
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        val monitor = NetworkMonitorManager.getInstance()
        NetworkMonitorManager::class.java.getDeclaredField("receiverMethods").apply { isAccessible = true }
            .let { (it.get(monitor) as MutableList<*>).clear() }
        NetworkMonitorManager::class.java.getDeclaredField("lastState").apply { isAccessible = true }.set(monitor, null)
    }

    /** An installed app carries its signing certificate (the home screen reads it for the location service's key). */
    @Before
    fun signPackage() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(ByteArray(64) { it.toByte() }))
    }

    protected fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    protected fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!

    protected fun <T : View> Dialog.find(id: Int): T = findViewById<T>(id)!!

    /** Runs the main looper's tasks that are due within [ms] from now. */
    protected fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    protected fun View.tap(id: Int) {
        find<View>(id).performClick()
        idle()
    }

    protected fun View.text(id: Int) = find<TextView>(id).text.toString()

    /** Runs the main looper until [done] holds (OkHttp and RxJava answer from other threads), at most [ms]. */
    fun waitUntil(ms: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** Each test ends with its requests answered while its screens are still there: no answer reaches a later test. */
    @After
    fun finishRequests() = settle()

    /** Waits until no request of the app is running and their answers have been handled, so none reaches a later test. */
    protected fun settle() {
        val dispatcher = OkHttpUtils.getInstance().okHttpClient.dispatcher()
        repeat(2) {
            Thread.sleep(50) // a request made after a hop through another thread (RxJava's io) is enqueued by now
            waitUntil { dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0 }
        }
        idle(0)
    }

    /**
     * Signs a seed account of the backend in as the app does after a login: the session token cached, then the
     * profile loaded and cached by the app's own getUserInfo.
     */
    fun signIn(phone: String = "13800000001"): String {
        val token = backend.store.login(backend.store.account(phone))
        CacheUtils.putString(RuntimeEnvironment.getApplication(), "accessToken", token)
        PublicRequest.getUserInfo(RuntimeEnvironment.getApplication())
        waitUntil { CacheUtils.getString("telephone") == phone }
        return token
    }

    /**
     * Has the app's requests to paths starting with [path] fail as with no network (an IOException) while [block] runs;
     * the app must take the failure without crashing ([noCrash]).
     */
    fun <T> offline(path: String, block: () -> T): T {
        val field = OkHttpUtils::class.java.getDeclaredField("mOkHttpClient").apply { isAccessible = true }
        val client = OkHttpUtils.getInstance().okHttpClient
        field.set(OkHttpUtils.getInstance(), client.newBuilder().addInterceptor { chain ->
            if (chain.request().url().encodedPath().startsWith(path)) throw IOException("offline")
            chain.proceed(chain.request())
        }.build())
        try {
            return noCrash(block)
        } finally {
            field.set(OkHttpUtils.getInstance(), client)
        }
    }

    /**
     * Runs [block] with an error that reaches the main thread's uncaught-exception handler (where RxJava sends an
     * error its subscriber does not take) thrown out of the looper: on a device it ends the app, here the test.
     */
    private fun <T> noCrash(block: () -> T): T {
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> throw e }
        try {
            return block()
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
    }

    /** The backend's handlers by path. */
    @Suppress("UNCHECKED_CAST")
    protected val routes: MutableMap<String, Backend.Handler?>
        get() = Backend::class.java.getDeclaredField("routes").apply { isAccessible = true }.get(backend) as MutableMap<String, Backend.Handler?>

    /** Has the backend answer [path] with a server error while [block] runs. */
    fun <T> failing(path: String, block: () -> T): T = answering(path, Backend.Handler { throw IOException("down") }, block)

    /** Has the backend answer [path] with [handler] while [block] runs. */
    fun <T> answering(path: String, handler: Backend.Handler, block: () -> T): T {
        val old = routes.put(path, handler)
        try {
            return block()
        } finally {
            routes[path] = old
        }
    }
}
