/*
 * Holds app-wide constants: level ids, the day range 0 to 30, and three per-day training tables of
 * thirty values each. It also holds the shared Prefs instance, which onCreate builds once at
 * startup.
 */
package com.lannera.workout.plank

import android.content.Context
import androidx.multidex.MultiDexApplication
import com.lannera.workout.plank.prefs.Prefs
import com.google.firebase.analytics.FirebaseAnalytics

class App : MultiDexApplication() {

    companion object {
        const val LEVEL_BEGINNER = 1
        const val LEVEL_INTERMEDIATE = 2
        const val LEVEL_ADVANCED = 3
        const val LEVEL_CUSTOM = 4

        const val MIN_DAY = 0
        const val MAX_DAY = 30

        /**
         * Declared lateinit, so reading it before onCreate has assigned it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var PREFS: Prefs

        /**
         * Each table is indexed by day and has thirty entries. Values never decrease along a
         * table, so a later day never asks for less than an earlier one.
         */
        var TRAINING_BEGINNER = intArrayOf(
                30, 30, 35, 35,
                40, 40, 45, 45,
                50, 50, 55, 55,
                60, 60, 65, 65,
                70, 70, 80, 80,
                85, 85, 90, 90,
                90, 100, 100, 110,
                110, 120)

        var TRAINING_INTERMEDIATE = intArrayOf(
                60, 65, 70, 75,
                85, 90, 95, 100,
                105, 115, 120, 125,
                130, 135, 145, 150,
                155, 160, 165, 175,
                180, 185, 190, 195,
                205, 210, 215, 220,
                230, 240)

        var TRAINING_ADVANCED = intArrayOf(
                180, 190, 200, 210,
                225, 235, 245, 255,
                265, 280, 290, 300,
                310, 320, 330, 340,
                350, 360, 370, 380,
                390, 400, 410, 420,
                430, 440, 450, 460,
                470, 480)
    }

    override fun onCreate() {
        super.onCreate()

        // Assigned here so that any code running after application startup can read App.PREFS
        // without passing a Context around.
        PREFS = Prefs(applicationContext)
        FirebaseAnalytics.getInstance(this)
    }
}
