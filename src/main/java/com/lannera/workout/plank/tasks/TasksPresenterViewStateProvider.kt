/*
 * Gives Moxy a new TasksView$$State for TasksPresenter, which acts as the presenter's viewState.
 */
package com.lannera.workout.plank.tasks

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `TasksPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `TasksView$$State`()
    }
}
