/*
 * Checks the calendar screen for the intermediate level: how each of the 30 days is drawn from the
 * stored last day, the reset question, the start button that opens the timer, and closing. The
 * fixed screen qualifiers give the RecyclerView a known size, and the tests count on every day's
 * holder being laid out. The day helpers tell a day's look by which of its image and text is
 * visible and by the drawable resource its background was created from.
 */
package com.lannera.workout.plank.tasks

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import com.lannera.workout.plank.App
import com.lannera.workout.plank.R
import com.lannera.workout.plank.idle
import com.lannera.workout.plank.timer.TimerActivity
import kotlinx.android.synthetic.main.activity_tasks.*
import kotlinx.android.synthetic.main.item_calendar_day.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class TasksActivityTest {

    /** Opens the intermediate level's calendar as the levels screen does. */
    private fun launch() = Robolectric.buildActivity(TasksActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), TasksActivity::class.java).putExtra("extra_level", 2))
            .setup().also { idle(100) }

    /**
     * Days start at 1 and adapter positions at 0; the !! fails the test if that day's holder isn't
     * laid out.
     */
    private fun TasksActivity.day(day: Int): View = calendarView.findViewHolderForAdapterPosition(day - 1)!!.itemView

    /**
     * A done day shows only its image, on bg_primary2_oval; shows() covers the other case, the
     * number alone on a given background.
     */
    private fun View.isDone() = imageView.visibility == VISIBLE && textView.visibility == GONE &&
            shadowOf(background).createdFromResId == R.drawable.bg_primary2_oval

    private fun View.shows(number: Int, backgroundId: Int) = textView.visibility == VISIBLE && imageView.visibility == GONE &&
            textView.text.toString() == number.toString() && shadowOf(background).createdFromResId == backgroundId

    /**
     * Reads the reset item's visibility from the options menu that Robolectric keeps for the
     * activity.
     */
    private fun TasksActivity.resetShown() = shadowOf(this).optionsMenu.findItem(TasksActivity.MENU_RESET).isVisible

    @Test
    fun calendarShowsDoneDaysTodayAndLaterDays() {
        App.PREFS.lastDayIntermediate = 14
        val activity = launch().get()
        // Last day 14 makes day 15 today: days 1 to 14 are done, 15 is on the gradient and 16 to
        // 30 are on bg_accent2_oval.
        assertEquals("Day 15", activity.toolbarLayout.title.toString())
        assertTrue((1..14).all { activity.day(it).isDone() })
        assertTrue(activity.day(15).shows(15, R.drawable.bg_gradient_oval))
        assertTrue((16..30).all { activity.day(it).shows(it, R.drawable.bg_accent2_oval) })
        assertEquals(VISIBLE, activity.startButton.visibility)
        assertTrue(activity.resetShown())
    }

    @Test
    fun finishedLevelShowsEveryDayDoneAndNoStart() {
        App.PREFS.lastDayIntermediate = 30
        val activity = launch().get()
        assertEquals("Completed", activity.toolbarLayout.title.toString())
        assertTrue((1..30).all { activity.day(it).isDone() })
        assertEquals(GONE, activity.startButton.visibility)
    }

    private fun TasksActivity.answerReset(button: Int) {
        // Opens the reset question from the menu, then taps the chosen button on the latest
        // AlertDialog.
        shadowOf(this).clickMenuItem(TasksActivity.MENU_RESET)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(button).performClick()
        idle(100)
    }

    @Test
    fun resetAsksAndOnlyYesStartsTheLevelAgain() {
        App.PREFS.lastDayIntermediate = 14
        val activity = launch().get()
        // No keeps the stored 14; Yes sets it to 0, so day 1 becomes today and reset is hidden,
        // since there is nothing to reset.
        activity.answerReset(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(14, App.PREFS.lastDayIntermediate)
        assertEquals("Day 15", activity.toolbarLayout.title.toString())

        activity.answerReset(DialogInterface.BUTTON_POSITIVE)
        assertEquals(0, App.PREFS.lastDayIntermediate)
        assertEquals("Day 1", activity.toolbarLayout.title.toString())
        assertTrue(activity.day(1).shows(1, R.drawable.bg_gradient_oval))
        assertFalse(activity.resetShown())
    }

    @Test
    fun startOpensTheDaysWorkoutAndTheNewDayShowsOnReturn() {
        App.PREFS.lastDayIntermediate = 14
        val controller = launch()
        val activity = controller.get()
        activity.startButton.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(TimerActivity::class.java.name, intent.component!!.className)
        assertEquals(2, intent.getIntExtra("extra_level", 0))
        // Day 15 of the intermediate level goes to the timer as level 2 with 145 seconds.
        assertEquals(145, intent.getIntExtra("extra_time_in_seconds", 0))

        // Storing 15 stands in for the finished workout; the lifecycle steps of a return make the
        // screen read it again, moving the title to Day 16 and drawing day 15 done.
        App.PREFS.lastDayIntermediate = 15
        controller.pause().stop().restart().start().resume()
        idle(100)
        assertEquals("Day 16", activity.toolbarLayout.title.toString())
        assertTrue(activity.day(15).isDone())

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun upClosesTheScreen() {
        val activity = launch().get()
        // android.R.id.home is the toolbar's up item, and choosing it finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }
}
