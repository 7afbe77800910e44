/*
 * Implements TimerView as Moxy's view state. Each method wraps its call in a command object,
 * records it in the command queue, forwards it to each attached view and then lets the queue apply
 * the command's strategy. Because of this, calls made while no view is attached, such as those in
 * the presenter's init, are kept and replayed when a view attaches. The command classes carry the
 * call arguments, together with the name and strategy class the queue uses to decide what to keep.
 */
package com.lannera.workout.plank.timer

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

/**
 * The provider returns a new instance of this class, and Moxy uses it as the presenter's
 * viewState.
 */
open class `TimerView$$State` : MvpViewState<TimerView>(), TimerView {

    /**
     * beforeApply runs before the view check, so the command is stored even when no view is
     * attached, and the method then returns early. afterApply, which lets the strategy drop or
     * keep the command, runs only after the views have received the call.
     */
    override fun showTime(millis: Long) {
        val command: ViewCommand<TimerView> = ShowTimeCommand(millis)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        // Every attached view gets the same arguments that the command recorded.
        views.forEach {
            it.showTime(millis)
        }

        viewCommands.afterApply(command)
    }

    /**
     * The duration stays in the command, so a view that attaches later receives the same value
     * through apply.
     */
    override fun onTimerStarted(duration: Long) {
        val command: ViewCommand<TimerView> = OnTimerStartedCommand(duration)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        views.forEach {
            it.onTimerStarted(duration)
        }

        viewCommands.afterApply(command)
    }

    override fun onTimerPaused() {
        val command: ViewCommand<TimerView> = OnTimerPausedCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        views.forEach {
            it.onTimerPaused()
        }

        viewCommands.afterApply(command)
    }

    override fun onTimerResumed(duration: Long) {
        val command: ViewCommand<TimerView> = OnTimerResumedCommand(duration)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        views.forEach {
            it.onTimerResumed(duration)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Same pattern here; under the one-execution strategy the cue is kept only until a view has
     * received it.
     */
    override fun onTimerBeforeFinish() {
        val command: ViewCommand<TimerView> = OnTimerBeforeFinishCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        views.forEach {
            it.onTimerBeforeFinish()
        }

        viewCommands.afterApply(command)
    }

    override fun onTimerFinished() {
        val command: ViewCommand<TimerView> = OnTimerFinishedCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        views.forEach {
            it.onTimerFinished()
        }

        viewCommands.afterApply(command)
    }

    override fun onTimerReset() {
        val command: ViewCommand<TimerView> = OnTimerResetCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        views.forEach {
            it.onTimerReset()
        }

        viewCommands.afterApply(command)
    }

    override fun showResetDialog() {
        val command: ViewCommand<TimerView> = ShowResetDialogCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        views.forEach {
            it.showResetDialog()
        }

        viewCommands.afterApply(command)
    }

    override fun showExitDialog() {
        val command: ViewCommand<TimerView> = ShowExitDialogCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        views.forEach {
            it.showExitDialog()
        }

        viewCommands.afterApply(command)
    }

    override fun showPreparationTimer() {
        val command: ViewCommand<TimerView> = ShowPreparationTimerCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        views.forEach {
            it.showPreparationTimer()
        }

        viewCommands.afterApply(command)
    }

    /**
     * If no view is attached, the exit command waits in the queue and runs on the next attach.
     */
    override fun exitScreen() {
        val command: ViewCommand<TimerView> = ExitScreenCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        views.forEach {
            it.exitScreen()
        }

        viewCommands.afterApply(command)
    }

    override fun showCongratulations() {
        val command: ViewCommand<TimerView> = ShowCongratulationsCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        views.forEach {
            it.showCongratulations()
        }

        viewCommands.afterApply(command)
    }

    /**
     * Hour and minute come from the presenter's stored preferences and pass unchanged into the
     * command.
     */
    override fun showTimePickerDialog(hour: Int, minute: Int) {
        val command: ViewCommand<TimerView> = ShowTimePickerDialogCommand(hour, minute)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        views.forEach {
            it.showTimePickerDialog(hour, minute)
        }

        viewCommands.afterApply(command)
    }

    /**
     * The queue calls apply on a view that attaches later and passes the stored millis to it.
     */
    inner class ShowTimeCommand(@JvmField val millis: Long)
        : ViewCommand<TimerView>("showTime", AddToEndSingleStrategy::class.java) {

        override fun apply(view: TimerView) {
            view.showTime(millis)
        }
    }

    inner class OnTimerStartedCommand(@JvmField val duration: Long)
        : ViewCommand<TimerView>("onTimerStarted", AddToEndSingleStrategy::class.java) {

        override fun apply(view: TimerView) {
            view.onTimerStarted(duration)
        }
    }

    /**
     * A command without arguments still creates a new object on each call, and the queue holds
     * that instance until its strategy removes it.
     */
    inner class OnTimerPausedCommand
        : ViewCommand<TimerView>("onTimerPaused", AddToEndSingleStrategy::class.java) {

        override fun apply(view: TimerView) {
            view.onTimerPaused()
        }
    }

    inner class OnTimerResumedCommand(@JvmField val duration: Long)
        : ViewCommand<TimerView>("onTimerResumed", AddToEndSingleStrategy::class.java) {

        override fun apply(view: TimerView) {
            view.onTimerResumed(duration)
        }
    }

    /**
     * The queue applies the strategy given here, which matches the one declared on TimerView for
     * this method.
     */
    inner class OnTimerBeforeFinishCommand
        : ViewCommand<TimerView>("onTimerBeforeFinish", OneExecutionStateStrategy::class.java) {

        override fun apply(view: TimerView) {
            view.onTimerBeforeFinish()
        }
    }

    inner class OnTimerFinishedCommand
        : ViewCommand<TimerView>("onTimerFinished", AddToEndSingleStrategy::class.java) {

        override fun apply(view: TimerView) {
            view.onTimerFinished()
        }
    }

    inner class OnTimerResetCommand
        : ViewCommand<TimerView>("onTimerReset", AddToEndSingleStrategy::class.java) {

        override fun apply(view: TimerView) {
            view.onTimerReset()
        }
    }

    inner class ShowResetDialogCommand
        : ViewCommand<TimerView>("showResetDialog", OneExecutionStateStrategy::class.java) {

        override fun apply(view: TimerView) {
            view.showResetDialog()
        }
    }

    inner class ShowExitDialogCommand
        : ViewCommand<TimerView>("showExitDialog", OneExecutionStateStrategy::class.java) {

        override fun apply(view: TimerView) {
            view.showExitDialog()
        }
    }

    inner class ShowPreparationTimerCommand
        : ViewCommand<TimerView>("showPreparationTimer", OneExecutionStateStrategy::class.java) {

        override fun apply(view: TimerView) {
            view.showPreparationTimer()
        }
    }

    inner class ExitScreenCommand
        : ViewCommand<TimerView>("exitScreen", OneExecutionStateStrategy::class.java) {

        override fun apply(view: TimerView) {
            view.exitScreen()
        }
    }

    /**
     * Under one-execution, the congratulations event is dropped once it reaches a view and is not
     * shown again after a reattach.
     */
    inner class ShowCongratulationsCommand
        : ViewCommand<TimerView>("showCongratulations", OneExecutionStateStrategy::class.java) {

        override fun apply(view: TimerView) {
            view.showCongratulations()
        }
    }

    /**
     * Both fields are kept, so a replay opens the picker at the same hour and minute the presenter
     * passed.
     */
    inner class ShowTimePickerDialogCommand(@JvmField val hour: Int, @JvmField val minute: Int)
        : ViewCommand<TimerView>("showTimePickerDialog", OneExecutionStateStrategy::class.java) {

        override fun apply(view: TimerView) {
            view.showTimePickerDialog(hour, minute)
        }
    }
}
