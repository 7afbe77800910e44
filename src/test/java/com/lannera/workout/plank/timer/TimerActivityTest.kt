/*
 * Checks the plank timer under Robolectric with frames paused: the limits of plus and minus,
 * starting, pausing and resuming by tapping the progress, the reset and leave questions, saving
 * the day at the end, and the reminder that is stored and scheduled with WorkManager. launch
 * builds the screen as the calendar opens it, with a level and seconds, or bare as the custom
 * level does. start taps the progress and lets the 3-2-1 lead-in pass. All time comes from idle,
 * so the countdown and the beeps follow the looper clock.
 */
package com.lannera.workout.plank.timer

import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.media.SoundPool
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import com.lannera.workout.plank.App
import com.lannera.workout.plank.R
import com.lannera.workout.plank.createProviders
import com.lannera.workout.plank.idle
import com.lannera.workout.plank.notifications.NotifyWork
import kotlinx.android.synthetic.main.activity_timer.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer
import java.util.Calendar
import kotlin.concurrent.thread
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class TimerActivityTest {

    /** Frames come as the clock moves, so the progress animation doesn't run the clock to its end. */
    @Before
    fun framesFollowTheClock() = ShadowChoreographer.setPaused(true)

    /** Opens the timer as the calendar does, or with no extras as the custom level does. */
    private fun launch(level: Int? = null, seconds: Int = 0): TimerActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), TimerActivity::class.java)
        // The extras are set together or not at all; a bare intent gives the custom timer, which
        // starts at 01:00.
        if (level != null) intent.putExtra("extra_level", level).putExtra("extra_time_in_seconds", seconds)
        return Robolectric.buildActivity(TimerActivity::class.java, intent).setup().get().also { idle(100) }
    }

    private val TimerActivity.time get() = timeView.text.toString()

    /**
     * The reset item has id 0 in the options menu.
     */
    private fun TimerActivity.resetShown() = shadowOf(this).optionsMenu.findItem(0).isVisible

    /** Taps the progress and lets the 3-2-1 run. */
    private fun TimerActivity.start() {
        progressBar.performClick()
        // idle(0) runs only what is already queued, so the first lead-in number must show before
        // any time passes.
        idle(0)
        assertEquals("3", preparationTimeView.text.toString())
        assertEquals(GONE, plusView.visibility)
        // 3 s of lead-in plus 300 ms of slack, after which the main count has begun.
        idle(3300)
    }

    private fun answer(button: Int) {
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(button).performClick()
        idle(100)
    }

    @Test
    fun plusAndMinusMoveTheTimeBy5sWithinItsLimits() {
        val custom = launch()
        assertEquals("01:00", custom.time)
        custom.plusView.performClick()
        assertEquals("01:05", custom.time)
        custom.minusView.performClick()
        custom.minusView.performClick()
        assertEquals("00:55", custom.time)

        // 595 s plus two 5 s steps stops at 10:00, and 10 s minus two steps stops at 00:05, so the
        // time stays between 5 s and 10 min.
        val long = launch(2, 595)
        repeat(2) { long.plusView.performClick() }
        assertEquals("10:00", long.time)

        val short = launch(1, 10)
        repeat(2) { short.minusView.performClick() }
        assertEquals("00:05", short.time)
    }

    @Test
    fun tapsStartPauseAndResumeTheCountdown() {
        val activity = launch()
        activity.start()
        assertTrue(activity.playPauseView.isChecked)
        // 2 s of running leaves 58 of the 60 s; while paused, 5 s change nothing, and after
        // resuming, 1 s brings it to 57.
        idle(2000)
        assertEquals("00:58", activity.time)
        assertTrue(activity.progressBar.progress > 0)

        activity.progressBar.performClick()
        assertFalse(activity.playPauseView.isChecked)
        idle(5000)
        assertEquals("00:58", activity.time)

        activity.progressBar.performClick()
        assertTrue(activity.playPauseView.isChecked)
        idle(1000)
        assertEquals("00:57", activity.time)

        // soundPool is private, so it is read by reflection to count plays on its shadow: three
        // short beeps by this point, then six short and two long once the run has gone on.
        val beeps = shadowOf(TimerActivity::class.java.getDeclaredField("soundPool")
                .apply { isAccessible = true }.get(activity) as SoundPool)
        assertEquals(3, beeps.getResourcePlaybacks(R.raw.beep_short).size)
        idle(60000)
        assertEquals(6, beeps.getResourcePlaybacks(R.raw.beep_short).size)
        assertEquals(2, beeps.getResourcePlaybacks(R.raw.beep_long).size)
    }

    @Test
    fun resetIsOfferedWhileRunningAndYesStopsTheRun() {
        val activity = launch()
        assertFalse(activity.resetShown())
        activity.start()
        assertTrue(activity.resetShown())
        idle(2000)

        // Yes on reset returns the time to 01:00, unchecks play, shows plus again and hides reset.
        shadowOf(activity).clickMenuItem(0)
        answer(DialogInterface.BUTTON_POSITIVE)
        idle(3000)
        assertEquals("01:00", activity.time)
        assertFalse(activity.playPauseView.isChecked)
        assertEquals(VISIBLE, activity.plusView.visibility)
        assertFalse(activity.resetShown())
    }

    @Test
    fun backClosesAtOnceBeforeTheStart() {
        val activity = launch()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backOrUpDuringARunAsksFirst() {
        val activity = launch()
        activity.start()
        activity.onBackPressed()
        // No keeps the run going, so 2 s later the time reads 00:58; after a pause, up asks the
        // same question and Yes finishes.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(activity.isFinishing)
        idle(2000)
        assertEquals("00:58", activity.time)

        activity.progressBar.performClick()
        shadowOf(activity).clickMenuItem(android.R.id.home)
        answer(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theEndSavesTheDayAndCongratulates() {
        App.PREFS.lastDayIntermediate = 14
        // A 5 s intermediate run from stored day 14: 5.1 s after the lead-in the day becomes 15
        // and the end dialog is showing, and its No button finishes the screen.
        val activity = launch(2, 5)
        activity.start()
        idle(5100)
        assertEquals(15, App.PREFS.lastDayIntermediate)
        assertEquals("00:00", activity.time)

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.button_no).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun customRunsSaveNoDayAndNoLevelGoesPastDay30() {
        // Neither a full 60 s custom run nor a beginner run from day 30 changes any stored day.
        launch().start()
        idle(60100)
        App.PREFS.lastDayBeginner = 30
        launch(1, 5).start()
        idle(5100)
        assertEquals(30, App.PREFS.lastDayBeginner)
        assertEquals(0, App.PREFS.lastDayIntermediate)
        assertEquals(0, App.PREFS.lastDayAdvanced)
    }

    /** Runs a 5 s intermediate workout to its end and answers Yes to the reminder question. */
    private fun finishAndAskForAReminder(): TimerActivity {
        val activity = launch(2, 5)
        activity.start()
        idle(5100)
        // Yes on the end dialog asks for a reminder time instead of closing the screen.
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.button_yes).performClick()
        idle(100)
        assertFalse(activity.isFinishing)
        return activity
    }

    private val picker get() = ShadowAlertDialog.getLatestAlertDialog() as TimePickerDialog

    private fun choose(hour: Int, minute: Int) {
        picker.updateTime(hour, minute)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(100)
    }

    /**
     * Only ENQUEUED work under the unique name counts, so a reminder that has been replaced drops
     * out of the list.
     */
    private fun pendingReminders() = WorkManager.getInstance(RuntimeEnvironment.getApplication())
            .getWorkInfosForUniqueWork("plank.notification.work").get().filter { it.state == WorkInfo.State.ENQUEUED }

    @Test
    fun chosenReminderTimeIsStoredAndScheduledForThatTimeTomorrow() {
        // WorkManager must be set up from the manifest's providers before the reminder is
        // enqueued.
        createProviders()
        val activity = finishAndAskForAReminder()
        // With no reminder stored the picker opens at 10:00; once 7:30 is chosen, it opens there
        // the next time.
        assertEquals(10, shadowOf(picker).hourOfDay)
        assertEquals(0, shadowOf(picker).minute)
        choose(7, 30)
        assertEquals(7, App.PREFS.reminderHour)
        assertEquals(30, App.PREFS.reminderMinute)
        assertTrue(activity.isFinishing)

        val reminder = pendingReminders().single()
        lateinit var spec: WorkSpec
        // The DAO is queried on another thread and joined, since Room rejects queries on the main
        // thread by default.
        thread { spec = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication()).workDatabase.workSpecDao().getWorkSpec(reminder.id.toString()) }.join()
        assertEquals(NotifyWork::class.java.name, spec.workerClassName)
        assertEquals(1001, spec.input.getInt("plank.notification.id", 0))
        val tomorrow = Calendar.getInstance().apply {
            add(Calendar.DATE, 1)
            set(Calendar.HOUR_OF_DAY, 7)
            set(Calendar.MINUTE, 30)
            set(Calendar.SECOND, 0)
        }
        // The delay must match tomorrow at 7:30:00 local time, counted from now, to within a
        // minute.
        assertTrue(abs(tomorrow.timeInMillis - System.currentTimeMillis() - spec.initialDelay) < 60_000)

        finishAndAskForAReminder()
        assertEquals(7, shadowOf(picker).hourOfDay)
        assertEquals(30, shadowOf(picker).minute)
        choose(8, 15)
        // A new choice replaces the pending reminder: there is still exactly one, now with a new
        // id.
        assertNotEquals(reminder.id, pendingReminders().single().id)
    }
}
