/*
 * Tells Moxy that TasksActivity has a single presenter field and how to fill it. Moxy asks
 * providePresenter for an instance, which comes from the activity's own providePresenter. It then
 * calls bind to assign that instance to the activity's presenter property.
 */
package com.lannera.workout.plank.tasks

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `TasksActivity$$PresentersBinder` : moxy.PresenterBinder<TasksActivity>() {

    override fun getPresenterFields(): MutableList<PresenterField<in TasksActivity>> {
        val presenters = ArrayList<PresenterField<in TasksActivity>>(1)

        presenters.add(PresenterBinder())

        return presenters
    }

    /**
     * The field is registered under the name "presenter" with a null tag.
     */
    inner class PresenterBinder : PresenterField<TasksActivity>("presenter", null, TasksPresenter::class.java) {
        override fun bind(target: TasksActivity, presenter: MvpPresenter<*>) {
            // The cast holds because this field is declared with TasksPresenter::class.java.
            target.presenter = presenter as TasksPresenter
        }

        override fun providePresenter(target: TasksActivity): MvpPresenter<*> {
            return target.providePresenter()
        }
    }
}
