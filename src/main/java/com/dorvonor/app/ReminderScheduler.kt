package com.dorvonor.app

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * Keeps one reminder alarm that broadcasts to WaterReminderReceiver. Scheduling again replaces the
 * earlier alarm, since the PendingIntent is the same. The alarm is inexact: exact alarms need a
 * permission from API 31 that the app does not ask for.
 */
object ReminderScheduler {
    /**
     * schedule and cancel must rebuild the same PendingIntent, so both use this request code and
     * the same receiver intent.
     */
    private const val REQUEST_CODE = 7101

    fun schedule(context: Context, timeMillis: Long) {
        alarmManager(context).set(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent(context))
    }

    fun cancel(context: Context) {
        // This matches the scheduled alarm because the PendingIntent has the same request code and
        // component. With no alarm set, there is nothing to remove.
        alarmManager(context).cancel(pendingIntent(context))
    }

    private fun alarmManager(context: Context): AlarmManager =
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    private fun pendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, WaterReminderReceiver::class.java)
        // FLAG_IMMUTABLE is required from API 31. FLAG_UPDATE_CURRENT keeps one PendingIntent, so
        // it is reused.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent, flags)
    }
}
