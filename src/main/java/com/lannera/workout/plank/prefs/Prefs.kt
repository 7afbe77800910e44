/*
 * Wraps a private SharedPreferences file that stores the last reached day for each of the three
 * levels and the reminder time. Every setter writes through apply, which commits in the
 * background.
 */
package com.lannera.workout.plank.prefs

import android.content.Context
import android.content.SharedPreferences
import com.lannera.workout.plank.App

class Prefs(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val KEY_BEGINNER = "last.day.beginner"
        private const val KEY_INTERMEDIATE = "last.day.intermediate"
        private const val KEY_ADVANCED = "last.day.advanced"
        private const val PREFS_NAME = "plank.prefs.name"
        private const val REMINDER_HOUR = "reminder.hour"
        private const val REMINDER_MINUTE = "reminder.minute"
    }

    /**
     * Returns App.MIN_DAY (0) until a value has been saved. The setter drops values above
     * App.MAX_DAY, so writing 31 keeps the previously stored day. Values below zero are not
     * checked.
     */
    var lastDayBeginner: Int
        get() = prefs.getInt(KEY_BEGINNER, App.MIN_DAY)
        set(value) {
            if (value <= App.MAX_DAY) prefs.edit().putInt(KEY_BEGINNER, value).apply()
        }

    var lastDayIntermediate: Int
        get() = prefs.getInt(KEY_INTERMEDIATE, App.MIN_DAY)
        set(value) {
            if (value <= App.MAX_DAY) prefs.edit().putInt(KEY_INTERMEDIATE, value).apply()
        }

    var lastDayAdvanced: Int
        get() = prefs.getInt(KEY_ADVANCED, App.MIN_DAY)
        set(value) {
            if (value <= App.MAX_DAY) prefs.edit().putInt(KEY_ADVANCED, value).apply()
        }

    /**
     * The reminder time defaults to 10:00 until it has been saved. The hour and minute are stored
     * unchecked.
     */
    var reminderHour: Int
        get() = prefs.getInt(REMINDER_HOUR, 10)
        set(value) {
            prefs.edit().putInt(REMINDER_HOUR, value).apply()
        }

    var reminderMinute: Int
        get() = prefs.getInt(REMINDER_MINUTE, 0)
        set(value) {
            prefs.edit().putInt(REMINDER_MINUTE, value).apply()
        }
}
