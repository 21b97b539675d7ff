/*
 * Posts the water reminder notification for any broadcast it receives, without checking the
 * intent's action.
 */
package com.dorvonor.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class WaterReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        NotificationHelper.showReminder(context)
    }
}
