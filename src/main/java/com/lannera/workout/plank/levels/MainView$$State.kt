/*
 * Moxy view state for MainView, placed between the presenter and any attached views. Each call
 * first wraps itself in a command and hands it to viewCommands.beforeApply, where the command's
 * strategy decides which queued commands to keep. If no view is attached the call stops there,
 * leaving the command queued. Otherwise it runs on every attached view and afterApply is called.
 * The inner command classes let queued calls be replayed later through apply on views that attach
 * afterwards.
 */
package com.lannera.workout.plank.levels

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SingleStateStrategy

class `MainView$$State` : MvpViewState<MainView>(), MainView {

    override fun showTasksActivity(level: Int) {
        val command = ShowTasksActivityCommand(level)
        viewCommands.beforeApply(command)
        // With no view attached, the command stays queued but is not applied, so afterApply is
        // skipped and the command is replayed once a view attaches.
        if (hasNotView()) return
        for (mainView in views) {
            mainView.showTasksActivity(level)
        }
        viewCommands.afterApply(command)
    }

    override fun showTimerActivity() {
        val command = ShowTimerActivityCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (mainView in views) {
            mainView.showTimerActivity()
        }
        viewCommands.afterApply(command)
    }

    override fun showLevels() {
        val command = ShowLevelsCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (mainView in views) {
            mainView.showLevels()
        }
        viewCommands.afterApply(command)
    }

    override fun checkForRating() {
        val command = CheckForRatingCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (mainView in views) {
            mainView.checkForRating()
        }
        viewCommands.afterApply(command)
    }

    /**
     * Keeps the level so that a replay after reattachment repeats the same call.
     * SingleStateStrategy clears the queue and leaves only this command.
     */
    inner class ShowTasksActivityCommand(@JvmField val level: Int) : ViewCommand<MainView>("showTasksActivity", SingleStateStrategy::class.java) {
        override fun apply(mainView: MainView) {
            mainView.showTasksActivity(level)
        }
    }

    inner class ShowTimerActivityCommand : ViewCommand<MainView>("showTimerActivity", SingleStateStrategy::class.java) {
        override fun apply(mainView: MainView) {
            mainView.showTimerActivity()
        }
    }

    /**
     * AddToEndSingleStrategy removes any earlier command of this type and appends this one, so
     * only the latest call is replayed.
     */
    inner class ShowLevelsCommand : ViewCommand<MainView>("showLevels", AddToEndSingleStrategy::class.java) {
        override fun apply(mainView: MainView) {
            mainView.showLevels()
        }
    }

    inner class CheckForRatingCommand : ViewCommand<MainView>("checkForRating", AddToEndSingleStrategy::class.java) {
        override fun apply(mainView: MainView) {
            mainView.checkForRating()
        }
    }
}
