/*
 * Stands between TasksPresenter and any attached TasksView. Each TasksView call is wrapped in a
 * command object, recorded in the command queue, and then forwarded to every attached view. With
 * OneExecutionStateStrategy, beforeApply adds the command to the queue and afterApply removes it.
 * A command sent while no view is attached therefore stays queued. Moxy replays it through the
 * command's apply method when a view attaches, and it runs only once. The inner command classes
 * carry the call's arguments so that this delayed replay can pass the same values.
 */
package com.lannera.workout.plank.tasks

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `TasksView$$State` : MvpViewState<TasksView>(), TasksView {
    override fun showTimerActivity(seconds: Int) {
        val command: ShowTimerActivityCommand = ShowTimerActivityCommand(seconds)
        viewCommands.beforeApply(command)
        // With no view attached this returns early and skips afterApply. The command stays in the
        // queue for the next attach, so a start or exit request made in that gap is not lost.
        if (hasNotView()) {
            return
        }
        // Every attached view gets the call, and only then is the command taken out of the queue.
        for (view in views) {
            view.showTimerActivity(seconds)
        }
        viewCommands.afterApply(command)
    }

    override fun showCurrentDay(day: Int) {
        val command: ShowCurrentDayCommand = ShowCurrentDayCommand(day)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.showCurrentDay(day)
        }
        viewCommands.afterApply(command)
    }

    override fun showCalendarDay(day: Int) {
        val command: ShowCalendarDayCommand = ShowCalendarDayCommand(day)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.showCalendarDay(day)
        }
        viewCommands.afterApply(command)
    }

    override fun showLevelFinished() {
        val command: ShowLevelFinishedCommand = ShowLevelFinishedCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.showLevelFinished()
        }
        viewCommands.afterApply(command)
    }

    override fun exitScreen() {
        // Exit uses the same queue, so finish() still happens if the view attaches later.
        val command: ExitScreenCommand = ExitScreenCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.exitScreen()
        }
        viewCommands.afterApply(command)
    }

    override fun showResetDialog() {
        val command: ShowResetDialogCommand = ShowResetDialogCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.showResetDialog()
        }
        viewCommands.afterApply(command)
    }

    override fun updateResetButtonVisibility(visible: Boolean) {
        val command: UpdateResetButtonVisibilityCommand = UpdateResetButtonVisibilityCommand(visible)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.updateResetButtonVisibility(visible)
        }
        viewCommands.afterApply(command)
    }

    override fun updateStartButtonVisibility(visible: Boolean) {
        val command: UpdateStartButtonVisibilityCommand = UpdateStartButtonVisibilityCommand(visible)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.updateStartButtonVisibility(visible)
        }
        viewCommands.afterApply(command)
    }

    /**
     * The first argument is the command's name in the queue, and the strategy class decides how
     * the queue treats the command. Here it means the command is delivered once, as described
     * above.
     */
    inner class UpdateStartButtonVisibilityCommand(val visible: Boolean) :
        ViewCommand<TasksView>("updateStartButtonVisibility", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TasksView) {
            mvpView.updateStartButtonVisibility(visible)
        }
    }

    inner class UpdateResetButtonVisibilityCommand(val visible: Boolean) :
        ViewCommand<TasksView>("updateResetButtonVisibility", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TasksView) {
            mvpView.updateResetButtonVisibility(visible)
        }
    }

    inner class ShowResetDialogCommand :
        ViewCommand<TasksView>("showResetDialog", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TasksView) {
            mvpView.showResetDialog()
        }
    }

    inner class ExitScreenCommand :
        ViewCommand<TasksView>("exitScreen", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TasksView) {
            mvpView.exitScreen()
        }
    }

    inner class ShowLevelFinishedCommand :
        ViewCommand<TasksView>("showLevelFinished", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TasksView) {
            mvpView.showLevelFinished()
        }
    }

    inner class ShowCalendarDayCommand(val day: Int) :
        ViewCommand<TasksView>("showCalendarDay", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TasksView) {
            mvpView.showCalendarDay(day)
        }
    }

    inner class ShowCurrentDayCommand(val day: Int) :
        ViewCommand<TasksView>("showCurrentDay", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TasksView) {
            mvpView.showCurrentDay(day)
        }
    }

    /**
     * The seconds value is stored in the command, so a delayed replay starts the timer with the
     * duration computed when the command was sent.
     */
    inner class ShowTimerActivityCommand(val seconds: Int) :
        ViewCommand<TasksView>("showTimerActivity", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TasksView) {
            mvpView.showTimerActivity(seconds)
        }
    }
}
