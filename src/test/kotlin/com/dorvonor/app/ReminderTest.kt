/*
 * Checks the reminder path from start to end. Starting a day in MainActivity schedules one alarm,
 * firing that alarm runs WaterReminderReceiver, and the receiver posts a notification only when
 * the notification permission is granted. The tests also check that the alarm goes away once the
 * day's sips are done or reminders are switched off.
 */
package com.dorvonor.app

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Switch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Starts the day with the default settings, which sets the first next-sip time and schedules
     * the alarm.
     */
    private fun startDay(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btnStartDay).performClick()
        return activity
    }

    /**
     * single() fails unless exactly one alarm is scheduled. Idling the main looper lets the
     * receiver finish before the asserts run.
     */
    private fun fire() {
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun alarmAtNextSipPostsTheReminder() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        startDay()

        val alarm = alarms.scheduledAlarms.single()
        // The alarm fires at the stored next-sip time.
        assertEquals(PreferencesManager(app).getNextSipTime(), alarm.triggerAtTime)
        assertEquals(WaterReminderReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component?.className)

        fire()
        val notification = notifications.allNotifications.single()
        assertEquals("موعد الرشفة 💧", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("dorvonor_water_reminders", notification.channelId)
    }

    @Test
    fun noAlarmOnceSipsAreDoneOrRemindersAreOff() {
        val activity = startDay()
        // 5 × 500 = 2500 ml is still under the 2950 ml goal, so the alarm stays. The sixth press
        // reaches 3000 ml and clears it.
        repeat(5) { activity.findViewById<View>(R.id.btnAdd500).performClick() }
        assertEquals(1, alarms.scheduledAlarms.size)
        activity.findViewById<View>(R.id.btnAdd500).performClick()
        assertTrue(alarms.scheduledAlarms.isEmpty())

        // Undo goes back to 2500 ml, so the alarm is scheduled again.
        activity.findViewById<View>(R.id.btnUndo).performClick()
        assertEquals(1, alarms.scheduledAlarms.size)
        activity.findViewById<Switch>(R.id.switchReminders).isChecked = false
        activity.findViewById<View>(R.id.btnSaveSettings).performClick()
        // With reminders switched off and saved, logging more water does not bring the alarm back.
        activity.findViewById<View>(R.id.btnAdd150).performClick()
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun withoutThePermissionNothingIsPosted() {
        startDay()
        fire()
        assertEquals(0, notifications.size())
    }
}
