/*
 * Connects the Moxy library to the activity's presenter: it reports the activity's single
 * presenter field, creates the presenter through the activity's providePresenter, and stores it
 * into the activity's presenter property.
 */
package com.lannera.workout.plank.timer

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `TimerActivity$$PresentersBinder` : moxy.PresenterBinder<TimerActivity>() {

    inner class PresenterBinder : PresenterField<TimerActivity>("presenter", null, TimerPresenter::class.java) {
        override fun bind(target: TimerActivity, presenter: MvpPresenter<*>?) {
            // The cast fails if Moxy hands over any other presenter type.
            target.presenter = presenter as TimerPresenter
        }

        override fun providePresenter(delegateTarget: TimerActivity): MvpPresenter<*> = delegateTarget.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in TimerActivity>> = mutableListOf(PresenterBinder())
}
