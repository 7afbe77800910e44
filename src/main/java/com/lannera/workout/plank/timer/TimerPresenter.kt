/*
 * Drives a plank countdown: it holds the chosen duration, builds a CountDownTimer for it and turns
 * button presses, ticks and dialog answers into TimerView commands through Moxy's viewState. An
 * Int state field decides what the play/pause button and the back press do. The timer's finish
 * callback and a confirmed reset move that state back to the start. A finished run adds one day to
 * the stored progress for the presenter's level.
 */
package com.lannera.workout.plank.timer

import com.lannera.workout.plank.App

import moxy.InjectViewState
import moxy.MvpPresenter

/**
 * Goes from PREPARATION to PREPARED, then STARTED, with STARTED and PAUSED toggling on each press.
 * A finished run or a confirmed reset returns it to PREPARATION.
 */
@InjectViewState
class TimerPresenter(private val level: Int,
                     seconds: Int) : MvpPresenter<TimerView>() {

    companion object {
        private const val INTERVAL = 1000L
        private const val MIN_TIME = 5000L
        private const val MAX_TIME = 600000L

        private const val PREPARATION = 0
        private const val PREPARED = 1
        private const val STARTED = 2
        private const val PAUSED = 3
    }

    private var isBeforeFinishCalled = false
    private var timer: CountDownTimer
    /**
     * Duration in milliseconds, so seconds 60 gives 60,000; plusTime and minusTime change it and
     * push it into the current timer.
     */
    private var millisInFuture: Long = seconds * 1000L
    private var millisUntil: Long = 0

    private var currentState: Int = PREPARATION

    init {
        timer = createTimerInternal()
        // This runs before any view attaches; Moxy's view state keeps the command and delivers it
        // once a view arrives.
        viewState.showTime(millisInFuture)
    }

    private fun createTimerInternal(): CountDownTimer {
        return object : CountDownTimer(millisInFuture, INTERVAL) {
            override fun onTick(millisUntilFinished: Long) {
                // Adds one second to the remaining time before display, so 2,400 ms left is passed
                // on as 3,400.
                viewState.showTime(millisUntilFinished + 1000L)
                // The flag limits the cue to one call per run, once under 3.5 s remain. onFinish
                // and a confirmed reset clear the flag.
                if (!isBeforeFinishCalled && millisUntilFinished < 3500L) {
                    viewState.onTimerBeforeFinish()
                    isBeforeFinishCalled = true
                }
                millisUntil = millisUntilFinished
            }

            override fun onFinish() {
                saveDay(level)
                viewState.showTime(0L)
                viewState.onTimerFinished()
                viewState.showCongratulations()
                isBeforeFinishCalled = false
                currentState = PREPARATION
            }
        }
    }

    fun plusTime(seconds: Int) {
        // The limit is compared with the current total, and each second given adds INTERVAL, so
        // plusTime(15) at 60,000 ms sets 75,000.
        if (millisInFuture >= MAX_TIME) return

        millisInFuture += seconds * INTERVAL
        timer.setMillisInFuture(millisInFuture)
        viewState.showTime(millisInFuture)
    }

    fun minusTime(seconds: Int) {
        if (millisInFuture <= MIN_TIME) return

        millisInFuture -= seconds * INTERVAL
        timer.setMillisInFuture(millisInFuture)
        viewState.showTime(millisInFuture)
    }

    fun onPlayPauseButtonClick() {
        when (currentState) {
            PREPARATION -> {
                viewState.showPreparationTimer()
            }
            PREPARED -> {
                // The view is told the full duration before the timer begins counting.
                viewState.onTimerStarted(millisInFuture)
                internalStart()
            }
            STARTED -> {
                timer.pause()
                viewState.onTimerPaused()
                currentState = PAUSED
            }
            PAUSED -> {
                timer.resume()
                viewState.onTimerResumed(millisUntil)
                currentState = STARTED
            }
        }
    }

    private fun internalStart() {
        timer.start()
        currentState = STARTED
    }

    fun onPreparationEnded() {
        // Setting PREPARED first makes the following click take the start branch instead of
        // showing the preparation timer again.
        currentState = PREPARED
        onPlayPauseButtonClick()
    }

    private fun saveDay(level: Int) {
        // Levels other than the three listed fall through without saving anything.
        when (level) {
            App.LEVEL_BEGINNER -> App.PREFS.lastDayBeginner++
            App.LEVEL_INTERMEDIATE -> App.PREFS.lastDayIntermediate++
            App.LEVEL_ADVANCED -> App.PREFS.lastDayAdvanced++
        }
    }

    fun onMenuReplayClick() {
        viewState.showResetDialog()
    }

    fun onBackPressed() {
        when (currentState) {
            // A running or paused run asks for confirmation; in the other states the screen closes
            // at once.
            STARTED, PAUSED -> viewState.showExitDialog()
            PREPARATION, PREPARED -> viewState.exitScreen()
        }
    }

    fun onResetConfirmed() {
        timer.cancel()
        viewState.onTimerPaused()
        currentState = PREPARATION
        isBeforeFinishCalled = false
        // The cancelled timer is replaced by a new one built from the current millisInFuture, so
        // the next start runs the full, possibly adjusted, duration.
        timer = createTimerInternal()
        viewState.showTime(millisInFuture)
        viewState.onTimerReset()
    }

    fun onExitConfirmed() {
        timer.cancel()
        viewState.exitScreen()
    }

    fun onSetReminderClicked() {
        viewState.showTimePickerDialog(App.PREFS.reminderHour, App.PREFS.reminderMinute)
    }
}
