/*
 * Runs NotifyWork once through a real WorkManager under Robolectric and checks the notification it
 * posts. createProviders must come first, so that WorkManager is set up from the manifest's
 * providers as it is at app start. The work gets 1001 as its id input, and the shadow
 * NotificationManager then looks the notification up under that same id.
 */
package com.lannera.workout.plank.notifications

import android.app.Notification
import android.app.NotificationManager
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.lannera.workout.plank.R
import com.lannera.workout.plank.createProviders
import com.lannera.workout.plank.levels.MainActivity
import com.lannera.workout.plank.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotifyWorkTest {

    @Test
    fun reminderWorkSucceedsAndPostsTheNotificationThatOpensTheLevels() {
        val app = RuntimeEnvironment.getApplication()
        createProviders()
        val work = OneTimeWorkRequest.Builder(NotifyWork::class.java)
                .setInputData(Data.Builder().putInt(NotifyWork.NOTIFICATION_ID, 1001).build())
                .build()
        val workManager = WorkManager.getInstance(app)
        workManager.enqueue(work)
        // The work runs on WorkManager's background executor, so waitFor keeps turning the main
        // looper until the state reads SUCCEEDED.
        waitFor { workManager.getWorkInfoById(work.id).get().state == WorkInfo.State.SUCCEEDED }

        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1001)
        assertEquals(NotifyWork.NOTIFICATION_CHANNEL, notification.channelId)
        assertEquals(app.getString(R.string.notification_title), notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.notification_subtitle), notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(R.drawable.ic_notification, notification.smallIcon.resId)
        // The content intent is checked through its saved Intent, which must target MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }
}
