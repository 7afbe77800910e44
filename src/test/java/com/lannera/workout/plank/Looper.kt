package com.lannera.workout.plank

import android.os.Looper.getMainLooper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper, moving its clock on by this much. */
fun idle(millis: Long) {
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis))
}

/** Runs the main looper until the condition holds, for work that comes back from other threads. */
fun waitFor(condition: () -> Boolean) {
    repeat(200) {
        if (condition()) return
        idle(50)
        Thread.sleep(5)
    }
    fail("Still not so after 10 s")
}
