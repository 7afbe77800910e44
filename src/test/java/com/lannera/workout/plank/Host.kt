package com.lannera.workout.plank

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper.getMainLooper
import androidx.work.impl.WorkManagerImpl
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper, moving its clock on by this much in 10 ms steps: one long step can jump
 * past delayed messages while a frame's sync barrier heads the queue.
 */
fun idle(millis: Long) {
    val looper = shadowOf(getMainLooper())
    looper.idle()
    repeat((millis / 10).toInt()) { looper.idleFor(Duration.ofMillis(10)) }
    looper.idleFor(Duration.ofMillis(millis % 10))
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

/**
 * Creates the manifest's content providers, as Android does when the app starts and Robolectric
 * does not; WorkManager's own singletons are cleared first, as they would be in a new process.
 */
fun createProviders() {
    WorkManagerImpl.setDelegate(null)
    WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    val app = RuntimeEnvironment.getApplication()
    for (provider in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers) {
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildContentProvider(Class.forName(provider.name) as Class<ContentProvider>).create(provider)
    }
}
