/*
 * Shows one water-sip reminder notification on demand. showReminder first calls createChannel so
 * the channel exists on Android 8.0 and later. On Android 13 and later it then stops quietly if
 * POST_NOTIFICATIONS is not granted. Otherwise it builds the notification and posts it under a
 * fixed ID.
 */
package com.dorvonor.app

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

object NotificationHelper {
    private const val CHANNEL_ID = "dorvonor_water_reminders"
    private const val CHANNEL_NAME = "تذكيرات رشفات"
    /**
     * Reusing one ID means each new reminder replaces the earlier one instead of stacking up.
     */
    private const val NOTIFICATION_ID = 3301

    fun createChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "تذكير بموعد رشفة الماء"
                enableVibration(true)
            }
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
    }

    fun showReminder(context: Context) {
        // Called on every reminder, so posting works even if the channel was never created
        // elsewhere.
        createChannel(context)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
            // Without the permission nothing is posted, and the caller is not told.
            if (!granted) return
        }

        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(context, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(context)
        }

        val notification = builder
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("موعد الرشفة 💧")
            .setContentText("خذ رشفة ماء بسيطة")
            .setStyle(Notification.BigTextStyle().bigText("لا بأس، خذ رشفة الآن ونكمل يومك"))
            .setAutoCancel(true)
            .build()

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(NOTIFICATION_ID, notification)
    }
}
