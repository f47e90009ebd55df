package com.melvira.www

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melvira.www.main.welcome.WelcomeActivity
import com.melvira.www.util.CacheUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's start command: starts the backend stand-in and the app as Android would (the Application from the
 * manifest, then the launcher WelcomeActivity), follows the screens the app opens by itself, and prints what each
 * shows. A first start opens the guide; a later one (the guide done) opens the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : AppTest() {

    @Test
    fun start() {
        println("backend stand-in at " + backend.url())
        launch()
        CacheUtils.putBoolean("firstLogin", true)
        launch()
    }

    private fun launch() {
        var activity: Activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        repeat(4) {
            repeat(20) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(50)
            }
            show(activity)
            val next = shadowOf(activity).nextStartedActivity ?: return
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
    }

    private fun show(activity: Activity) {
        println("== " + activity.javaClass.simpleName)
        texts(activity.window.decorView).forEach { println("   $it") }
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView && v.text.isNotBlank() -> listOf(v.text.toString())
        else -> emptyList()
    }
}
