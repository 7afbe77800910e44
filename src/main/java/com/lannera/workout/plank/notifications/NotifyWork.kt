/*
 * WorkManager worker that posts one reminder notification and reports success. It reads the
 * notification id from its input data, builds a notification whose tap opens MainActivity with
 * that id as an extra, and posts it. On Android O and later it deletes and recreates the
 * notification channel before posting. The large icon is drawn from a drawable resource into a
 * bitmap.
 */
package com.lannera.workout.plank.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.lannera.workout.plank.R
import com.lannera.workout.plank.levels.MainActivity

class NotifyWork(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {
        const val NOTIFICATION_WORK = "plank.notification.work"
        const val NOTIFICATION_ID = "plank.notification.id"
        const val NOTIFICATION_CHANNEL = "plank.notification.channel"
        const val NOTIFICATION_ID_REMINDER = 1001
    }

    override fun doWork(): Result {
        // Falls back to NOTIFICATION_ID_REMINDER (1001) when the work was enqueued without this
        // key.
        val notificationId = inputData.getInt(NOTIFICATION_ID, NOTIFICATION_ID_REMINDER)
        showNotification(notificationId)
        return Result.success()
    }

    private fun showNotification(notificationId: Int) {
        val notifyIntent = Intent(applicationContext, MainActivity::class.java)
        // Launching from a notification needs NEW_TASK. CLEAR_TASK also removes any existing
        // activities in that task, so MainActivity starts as the only screen.
        notifyIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // The id goes with the intent so the opened activity can tell which notification launched
        // it.
        notifyIntent.putExtra(NOTIFICATION_ID, notificationId)

        val nm = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelName = applicationContext.getString(R.string.notification_channel_name)
        val largeIcon = getLargeIcon(applicationContext)
        val title = applicationContext.getString(R.string.notification_title)
        val text = applicationContext.getString(R.string.notification_subtitle)

        val pendingIntent = PendingIntent.getActivity(applicationContext, 0, notifyIntent, 0)

        var builder = NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL)
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setColor(ContextCompat.getColor(applicationContext, R.color.colorPrimaryDark))
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel settings such as importance, sound and vibration cannot be changed once a
            // channel exists. Deleting and recreating it on every run means the settings below
            // always take effect.
            nm.deleteNotificationChannel(NOTIFICATION_CHANNEL)
            builder.setChannelId(NOTIFICATION_CHANNEL)

            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()

            val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL, channelName, NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.BLUE
            notificationChannel.enableVibration(true)
            // The pattern alternates off and on times in milliseconds: wait 0, vibrate 200, pause
            // 200, vibrate 200.
            notificationChannel.vibrationPattern = longArrayOf(0, 200, 200, 200)
            notificationChannel.setSound(soundUri, audioAttributes)
            nm.createNotificationChannel(notificationChannel)
        }

        val notification = builder.build()
        // Posting with an id that is already showing replaces that notification instead of adding
        // a second one.
        nm.notify(notificationId, notification)
    }

    /**
     * Draws the launcher drawable onto an ARGB_8888 bitmap at the drawable's intrinsic size and
     * returns null if the resource cannot be loaded. The bounds are set to the full canvas so that
     * the whole drawable is drawn.
     */
    private fun getLargeIcon(context: Context): Bitmap? {
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_plank_launcher) ?: return null
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888) ?: return null
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
