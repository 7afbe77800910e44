/*
 * Drives one launch under Robolectric, from the manifest's launcher activity through to the levels
 * screen, with idle and waitFor moving the main looper's clock. The splash is built from the
 * package's launch intent and its finish is awaited. The intent it started then feeds a new
 * MainActivity build, and a recursive walk prints that screen's visible texts.
 */
package com.lannera.workout.plank

import android.app.Activity
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lannera.workout.plank.levels.MainActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start (README): Android's launch of the manifest's launcher activity, then the splash
 * hands over to the levels screen, whose texts are printed.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherShowsTheSplashThenTheLevels() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        // Uptime moves with the looper clock that waitFor advances, so the check below asserts
        // that the splash stayed for 2 s or more of that clock before finishing.
        val started = SystemClock.uptimeMillis()
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        waitFor { splash.isFinishing }
        assertTrue(SystemClock.uptimeMillis() - started >= 2000)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        waitFor { main.levelCustom.visibility == View.VISIBLE }
        idle(1000)
        println("Started ${launcher.name}, reached ${main.javaClass.name} showing: ${texts(main.window.decorView)}")
    }

    /**
     * Collects texts depth first; a view that isn't VISIBLE hides its whole subtree, and a view
     * that is neither a TextView nor a ViewGroup adds nothing.
     */
    private fun texts(view: View): List<CharSequence> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text)
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
