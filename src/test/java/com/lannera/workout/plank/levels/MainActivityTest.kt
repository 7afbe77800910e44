/*
 * Checks the levels screen under Robolectric: the progress cards read from App.PREFS, the clicks
 * that open the calendar or the timer, the launch count behind the rate-us dialog, and the ad card
 * staying hidden. Each test builds MainActivity through launch and moves the main looper with idle
 * or waitFor. The stored launch count and rated flag are seeded before the launch and read
 * afterwards through the preferences file that RateUs uses.
 */
package com.lannera.workout.plank.levels

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import com.lannera.workout.plank.App
import com.lannera.workout.plank.R
import com.lannera.workout.plank.idle
import com.lannera.workout.plank.tasks.TasksActivity
import com.lannera.workout.plank.timer.TimerActivity
import com.lannera.workout.plank.waitFor
import com.lannera.workout.plank.widget.RateUs
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * The same preferences file RateUs keeps, so a test can set RUNTIMES and RATED before a launch
     * and read them afterwards.
     */
    private val rate = RuntimeEnvironment.getApplication().getSharedPreferences(RateUs.RATE_KEY, Context.MODE_PRIVATE)

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

    @Test
    fun cardsShowTheStoredDaysAndReadThemAgainOnReturn() {
        // 14 of 30 days shows Day 15 at 46 per cent (1400 / 30 = 46.6, with the fraction dropped);
        // 30 of 30 shows Completed with the award.
        App.PREFS.lastDayIntermediate = 14
        App.PREFS.lastDayAdvanced = 30
        val controller = launch()
        val activity = controller.get()
        waitFor { activity.dayAdvancedText.text.toString() == "Completed" }
        assertEquals(VISIBLE, activity.awardAdvanced.visibility)
        assertEquals("Day 1", activity.dayBeginnerText.text.toString())
        assertEquals(0, activity.progressBeginner.progress)
        assertEquals(GONE, activity.awardBeginner.visibility)
        assertEquals("Day 15", activity.dayIntermediateText.text.toString())
        assertEquals(46, activity.progressIntermediate.progress)

        App.PREFS.lastDayAdvanced = 29
        // Steps through the lifecycle as a return to the screen does, so the cards are read again:
        // day 29 of 30 now shows Day 30 at 96 per cent, without the award.
        controller.pause().stop().restart().start().resume()
        waitFor { activity.dayAdvancedText.text.toString() == "Day 30" }
        assertEquals(GONE, activity.awardAdvanced.visibility)
        assertEquals(96, activity.progressAdvanced.progress)
    }

    @Test
    fun levelsOpenTheirCalendarAndCustomOpensTheTimer() {
        val activity = launch().get()
        val started = shadowOf(activity)
        // The cards are listed in level order, so index i plus one is the level each card must
        // pass as extra_level.
        listOf(activity.levelBeginner, activity.levelIntermediate, activity.levelAdvanced).forEachIndexed { i, card ->
            card.performClick()
            val intent = started.nextStartedActivity
            assertEquals(TasksActivity::class.java.name, intent.component!!.className)
            assertEquals(i + 1, intent.getIntExtra("extra_level", 0))
        }
        activity.levelCustom.performClick()
        assertEquals(TimerActivity::class.java.name, started.nextStartedActivity.component!!.className)
    }

    @Test
    fun onlyEveryFifthUnratedLaunchIsCountedAndAsks() {
        // A stored count of 3 becomes 4 after one launch; once RATED is set, another launch leaves
        // it at 4 and adds no rateUs fragment.
        rate.edit().putInt(RateUs.RUNTIMES, 3).apply()
        launch()
        idle(3000)
        assertEquals(4, rate.getInt(RateUs.RUNTIMES, 0))

        rate.edit().putBoolean(RateUs.RATED, true).apply()
        val activity = launch().get()
        idle(3000)
        assertEquals(4, rate.getInt(RateUs.RUNTIMES, 0))
        assertNull(activity.supportFragmentManager.findFragmentByTag("rateUs"))
    }

    /** Launches for the fifth time, waits for the rate-us dialog, and taps the given button on it. */
    private fun fifthLaunchAnswered(button: Int): MainActivity {
        // A stored 4 makes this launch the fifth, the one that shows the dialog tagged rateUs.
        rate.edit().putInt(RateUs.RUNTIMES, 4).apply()
        val launched = SystemClock.uptimeMillis()
        val activity = launch().get()
        val fragments = activity.supportFragmentManager
        waitFor { fragments.findFragmentByTag("rateUs") != null }
        // The dialog must not appear before 1.5 s of looper time has passed since the launch.
        assertTrue(SystemClock.uptimeMillis() - launched >= 1500)
        (fragments.findFragmentByTag("rateUs") as RateUs).requireView().findViewById<View>(button).performClick()
        // A short idle lets the transaction that removes the dialog run before its absence is
        // checked.
        idle(100)
        assertNull(fragments.findFragmentByTag("rateUs"))
        return activity
    }

    @Test
    fun laterClosesTheDialogAndAsksAgainLater() {
        fifthLaunchAnswered(R.id.later)
        // Later leaves RATED false, so the asking goes on; close and rate both set it to true.
        assertFalse(rate.getBoolean(RateUs.RATED, false))
    }

    @Test
    fun closeStopsTheAsking() {
        fifthLaunchAnswered(R.id.close_button)
        assertTrue(rate.getBoolean(RateUs.RATED, false))
    }

    @Test
    fun rateStopsTheAskingAndOpensTheStore() {
        val activity = fifthLaunchAnswered(R.id.rate_app)
        assertTrue(rate.getBoolean(RateUs.RATED, false))
        // Rate also starts an intent whose data is the store's market URI, with the app's package
        // as the id.
        assertEquals("market://details?id=com.lannera.workout.plank", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun withoutAnAdServerTheAdCardStaysHiddenAndTheScreenWorks() {
        val activity = launch().get()
        waitFor { activity.levelCustom.visibility == VISIBLE }
        // Even after 5 s of looper time with no ad server to answer, the ad card must stay GONE
        // and the custom card must still open the timer.
        idle(5000)
        assertEquals(GONE, activity.levelAdView.visibility)
        activity.levelCustom.performClick()
        assertEquals(TimerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
