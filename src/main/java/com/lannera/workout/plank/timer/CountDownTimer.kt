package com.lannera.workout.plank.timer

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Counts down like android.os.CountDownTimer, ticking on the main thread at start and every
 * countDownInterval, but can also pause and resume from the time left.
 */
abstract class CountDownTimer(private var millisInFuture: Long, private val countDownInterval: Long) {

    private val handler = Handler(Looper.getMainLooper())
    private var stopTimeInFuture = 0L
    private var millisLeft = 0L

    private val tick = object : Runnable {
        override fun run() {
            val millisUntilFinished = stopTimeInFuture - SystemClock.elapsedRealtime()
            if (millisUntilFinished <= 0) {
                onFinish()
            } else {
                onTick(millisUntilFinished)
                // The last tick waits only for what is left, so onFinish comes on time.
                handler.postDelayed(this, minOf(millisUntilFinished, countDownInterval))
            }
        }
    }

    abstract fun onTick(millisUntilFinished: Long)

    abstract fun onFinish()

    /**
     * The length that the next start counts down.
     */
    fun setMillisInFuture(millis: Long) {
        millisInFuture = millis
    }

    fun start() = run(millisInFuture)

    fun resume() = run(millisLeft)

    fun pause() {
        millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime()
        cancel()
    }

    fun cancel() {
        handler.removeCallbacks(tick)
    }

    private fun run(millis: Long) {
        cancel()
        stopTimeInFuture = SystemClock.elapsedRealtime() + millis
        handler.post(tick)
    }
}
