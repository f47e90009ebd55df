package com.melvira.www

import com.melvira.www.base.AppBaseContext
import com.melvira.www.main.GuidePageActivity
import com.melvira.www.main.welcome.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    @Test
    fun firstRunOpensTheGuide() {
        assertTrue(RuntimeEnvironment.getApplication() is AppBaseContext)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals(GuidePageActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
    }
}
