package com.lannera.workout.plank.timer

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this class by its name
open class `TimerPresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * Each call returns a new view state, which holds the command queue for one presenter.
     */
    override fun getViewState(): MvpViewState<out MvpView> = `TimerView$$State`()
}
