/*
 * Lists the commands TasksPresenter can send to the screen. Each of them uses
 * OneExecutionStateStrategy. Under that strategy a command waits in the queue only while no view
 * is attached, and is dropped once delivered. A view created again therefore gets its state from
 * attachView, not from replayed commands.
 */
package com.lannera.workout.plank.tasks

import moxy.MvpView
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

interface TasksView : MvpView {
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun updateStartButtonVisibility(visible: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showTimerActivity(seconds: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showCurrentDay(day: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showCalendarDay(day: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showLevelFinished()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun updateResetButtonVisibility(visible: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showResetDialog()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun exitScreen()
}
