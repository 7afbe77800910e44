/*
 * Screen callbacks that a presenter drives. Each annotation picks the Moxy strategy that
 * MainView$$State uses when it queues and replays that call for views that attach later.
 */
package com.lannera.workout.plank.levels

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SingleStateStrategy
import moxy.viewstate.strategy.StateStrategyType

interface MainView : MvpView {

    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun checkForRating()

    @StateStrategyType(value = SingleStateStrategy::class)
    fun showTasksActivity(level: Int)

    @StateStrategyType(value = SingleStateStrategy::class)
    fun showTimerActivity()

    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun showLevels()
}
