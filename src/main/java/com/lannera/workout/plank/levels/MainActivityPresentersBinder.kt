/*
 * Binds MainActivity's presenter property for Moxy: the binder lists a single field entry, which
 * gets a MainPresenter from the activity's providePresenter and then assigns it to
 * activity.presenter.
 */
package com.lannera.workout.plank.levels

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `MainActivity$$PresentersBinder` : moxy.PresenterBinder<MainActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<in MainActivity>> {
        val list = ArrayList<PresenterField<in MainActivity>>(1)
        list.add(PresenterBinder())
        return list
    }

    /**
     * Field entry named after the presenter property and typed to MainPresenter.
     */
    inner class PresenterBinder : PresenterField<MainActivity>("presenter", null, MainPresenter::class.java) {

        override fun bind(activity: MainActivity, presenter: MvpPresenter<*>) {
            activity.presenter = presenter as MainPresenter
        }

        override fun providePresenter(activity: MainActivity): MvpPresenter<*> {
            return activity.providePresenter()
        }
    }
}
