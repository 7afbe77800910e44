package com.lannera.workout.plank.levels

import com.lannera.workout.plank.App
import moxy.InjectViewState
import moxy.MvpPresenter

/**
 * Shows the levels and counts the launch once the first view attaches, and sends a chosen level
 * to its screen: the calendar for levels 1 to 3, the timer for the custom level.
 */
@InjectViewState
class MainPresenter : MvpPresenter<MainView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showLevels()
        viewState.checkForRating()
    }

    fun onLevelItemClick(level: Int) {
        when (level) {
            App.LEVEL_BEGINNER, App.LEVEL_INTERMEDIATE, App.LEVEL_ADVANCED -> viewState.showTasksActivity(level)
            App.LEVEL_CUSTOM -> viewState.showTimerActivity()
        }
    }
}
