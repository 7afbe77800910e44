/*
 * Declares every screen command the timer presenter can send, and tags each one with a Moxy state
 * strategy.
 */
package com.lannera.workout.plank.timer

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

interface TimerView : MvpView {

    /**
     * AddToEndSingleStrategy keeps only the newest call of a command for replay to a view that
     * reattaches, which suits the shown time and the timer status.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showTime(millis: Long)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun onTimerStarted(duration: Long)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun onTimerPaused()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun onTimerResumed(duration: Long)

    /**
     * OneExecutionStateStrategy delivers a call once and then drops it; it is used for the cue,
     * the dialogs, exit and congratulations, so none of them repeats after a reattach.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onTimerBeforeFinish()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun onTimerFinished()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun onTimerReset()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showResetDialog()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showExitDialog()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showPreparationTimer()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun exitScreen()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showCongratulations()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showTimePickerDialog(hour: Int, minute: Int)
}
