/*
 * Loads the saved progress for one level and tells the view what to show. It reads the number of
 * completed days from App.PREFS and picks the hold time for the next day from that level's
 * training table. attachView and onResetConfirmed both run the same sequence: fillData, then the
 * title, calendar, reset and start updates, so the screen always matches the stored progress.
 */
package com.lannera.workout.plank.tasks

import com.lannera.workout.plank.App
import moxy.InjectViewState
import moxy.MvpPresenter

@InjectViewState
class TasksPresenter(private val level: Int) : MvpPresenter<TasksView>() {

    /**
     * lastDay counts the completed days, so the day being shown is lastDay + 1.
     */
    private var lastDay = 0
    private var seconds = 0

    override fun attachView(view: TasksView?) {
        // The data is read again on every attach, so a day finished on the timer screen shows up
        // on return. For example, lastDay 0 shows day 1, hides reset and shows start.
        super.attachView(view)
        fillData()

        if (lastDay < App.MAX_DAY) {
            viewState.showCurrentDay(lastDay + 1)
        } else {
            viewState.showLevelFinished()
        }
        viewState.showCalendarDay(lastDay + 1)
        viewState.updateResetButtonVisibility(lastDay > 0)
        viewState.updateStartButtonVisibility(lastDay < App.MAX_DAY)
    }

    private fun fillData() {
        // Any unknown level value falls back to the beginner preference and table.
        lastDay = when (level) {
            App.LEVEL_BEGINNER -> App.PREFS.lastDayBeginner
            App.LEVEL_INTERMEDIATE -> App.PREFS.lastDayIntermediate
            App.LEVEL_ADVANCED -> App.PREFS.lastDayAdvanced
            else -> App.PREFS.lastDayBeginner
        }

        // The table index is lastDay, which is the next day counted from zero. When the level is
        // finished no lookup happens and seconds keeps its previous value.
        if (lastDay < App.MAX_DAY) {
            seconds = when (level) {
                App.LEVEL_BEGINNER -> App.TRAINING_BEGINNER[lastDay]
                App.LEVEL_INTERMEDIATE -> App.TRAINING_INTERMEDIATE[lastDay]
                App.LEVEL_ADVANCED -> App.TRAINING_ADVANCED[lastDay]
                else -> App.TRAINING_BEGINNER[lastDay]
            }
        }
    }

    fun onStartButtonClick() {
        viewState.showTimerActivity(seconds)
    }

    fun onBackPressed() {
        viewState.exitScreen()
    }

    fun onResetConfirmed() {
        when (level) {
            // Only the progress of this presenter's level is set back to App.MIN_DAY.
            App.LEVEL_BEGINNER -> App.PREFS.lastDayBeginner = App.MIN_DAY
            App.LEVEL_INTERMEDIATE -> App.PREFS.lastDayIntermediate = App.MIN_DAY
            App.LEVEL_ADVANCED -> App.PREFS.lastDayAdvanced = App.MIN_DAY
            else -> App.PREFS.lastDayBeginner = App.MIN_DAY
        }

        // The new value is read back from the preferences instead of being set directly, and the
        // screen is then refreshed the same way as on attach.
        fillData()
        if (lastDay < App.MAX_DAY) {
            viewState.showCurrentDay(lastDay + 1)
        } else {
            viewState.showLevelFinished()
        }
        viewState.showCalendarDay(lastDay + 1)
        viewState.updateResetButtonVisibility(lastDay > 0)
        viewState.updateStartButtonVisibility(lastDay < App.MAX_DAY)
    }

}
