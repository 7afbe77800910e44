package com.lannera.workout.plank.utill

import java.util.Locale

object DateTimeUtil {

    /**
     * Minutes and seconds as "mm:ss", the part of a second left over dropped: 5 200 gives 00:05.
     */
    fun getFormattedTimeFromMillis(millis: Long): String {
        val seconds = millis / 1000
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }
}
