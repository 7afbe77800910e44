/*
 * A screen that shows the day-by-day plank plan for one level and hands every user action to
 * TasksPresenter through the Moxy MVP library. The presenter answers through TasksView callbacks,
 * which update the toolbar title, the calendar grid, the start button and the reset menu item. The
 * level comes in the launching intent under EXTRA_LEVEL and is passed to the presenter when it is
 * created. The same level, together with the day's duration, is passed on when the timer screen
 * starts.
 */
package com.lannera.workout.plank.tasks

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.lannera.workout.plank.R
import com.lannera.workout.plank.tasks.calendar.CalendarAdapter
import com.lannera.workout.plank.timer.TimerActivity
import kotlinx.android.synthetic.main.activity_tasks.*
import moxy.MvpAppCompatActivity
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

class TasksActivity : MvpAppCompatActivity(), TasksView {
    companion object {
        const val EXTRA_LEVEL = "extra_level"
        const val EXTRA_TIME_IN_SECONDS = "extra_time_in_seconds"
        const val TIMER_REQUEST_CODE = 1000
        /**
         * This value is the menu item id, both where onCreateOptionsMenu adds the item and where
         * onOptionsItemSelected matches it.
         */
        const val MENU_RESET = 0
    }

    private lateinit var calendarAdapter: CalendarAdapter
    /**
     * The menu can be rebuilt at any time, so the last visibility the presenter asked for is kept
     * here and read in onCreateOptionsMenu.
     */
    private var isResetButtonVisible: Boolean = false

    @InjectPresenter lateinit var presenter: TasksPresenter

    /**
     * Moxy calls this through the presenter binder. A missing EXTRA_LEVEL gives level 0.
     */
    @ProvidePresenter
    fun providePresenter() = TasksPresenter(intent.getIntExtra(EXTRA_LEVEL, 0))

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tasks)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        calendarAdapter = CalendarAdapter(this)
        calendarView.adapter = calendarAdapter
        // The calendar grid has six columns.
        calendarView.layoutManager = GridLayoutManager(calendarView.context, 6)
        calendarView.setHasFixedSize(false)
        startButton.setOnClickListener { presenter.onStartButtonClick() }
    }

    /**
     * Both handled items fall through to super, and its result is returned either way. Home goes
     * to the presenter, which answers with exitScreen and so finish().
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            MENU_RESET -> showResetDialog()
            android.R.id.home -> presenter.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add(0, MENU_RESET, 0, R.string.action_reset)?.apply {
            setIcon(R.drawable.ic_replay_24px)
            setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            // The item is always added, and only its visibility changes.
            isVisible = isResetButtonVisible
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun updateResetButtonVisibility(visible: Boolean) {
        isResetButtonVisible = visible
        // This forces onCreateOptionsMenu to run again, so the new flag takes effect.
        invalidateOptionsMenu()
    }

    override fun updateStartButtonVisibility(visible: Boolean) {
        startButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The system back action is routed through the presenter in the same way as the toolbar home
     * button.
     */
    override fun onBackPressed() = presenter.onBackPressed()

    override fun showTimerActivity(seconds: Int) {
        val intent = Intent(this, TimerActivity::class.java).apply {
            // The level is copied from this activity's own intent, so the timer gets the same
            // value the presenter was built with.
            putExtra(EXTRA_LEVEL, getIntent().getIntExtra(EXTRA_LEVEL, 0))
            putExtra(EXTRA_TIME_IN_SECONDS, seconds)
        }
        // The timer is started with TIMER_REQUEST_CODE, so its result comes back to this activity.
        startActivityForResult(intent, TIMER_REQUEST_CODE)
    }

    override fun showCurrentDay(day: Int) {
        // The title is set only if the collapsing toolbar exists in the layout.
        toolbarLayout?.title = getString(R.string.text_day, day)
    }

    override fun showCalendarDay(day: Int) {
        calendarAdapter.setCurrentDay(day)
    }

    override fun showLevelFinished() {
        toolbarLayout?.title = getString(R.string.text_completed)
    }

    override fun showResetDialog() {
        AlertDialog.Builder(this)
                .setMessage(R.string.dialog_reset_calendar_message)
                .setNegativeButton(R.string.dialog_btn_no) { dialog, _ -> dialog.dismiss() }
                .setPositiveButton(R.string.dialog_btn_yes) { dialog, _ ->
                    presenter.onResetConfirmed()
                    dialog.dismiss()
                }
                .show()
    }

    override fun exitScreen() {
        finish()
    }

}
