/*
 * Runs a home-screen widget that shows today's progress in litres and offers add-sip and undo
 * buttons. Each button sends a broadcast back to this provider, and onReceive routes it to
 * addSipFromWidget or undoSipFromWidget. These check that the day is started, compute the next sip
 * time from the stored schedule, update PreferencesManager, and reschedule or cancel the reminder
 * through ReminderScheduler. Then they redraw every widget instance through updateAll. Each path
 * first calls resetIfDateChanged, so a new calendar day starts from cleared progress.
 */
package com.dorvonor.app

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.Toast
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.max

class WaterWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetIds.forEach { widgetId ->
            updateWidget(context, appWidgetManager, widgetId)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The base class dispatches the standard widget broadcasts, such as updates to onUpdate;
        // the custom actions are handled after it.
        super.onReceive(context, intent)
        when (intent.action) {
            ACTION_PLUS -> addSipFromWidget(context)
            ACTION_MINUS -> undoSipFromWidget(context)
        }
    }

    companion object {
        private const val ACTION_PLUS = "com.dorvonor.app.ACTION_WIDGET_PLUS"
        private const val ACTION_MINUS = "com.dorvonor.app.ACTION_WIDGET_MINUS"

        fun updateAll(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            val component = ComponentName(context, WaterWidgetProvider::class.java)
            // Gets the IDs of every placed instance of this widget, so all of them are redrawn
            // together.
            val ids = manager.getAppWidgetIds(component)
            ids.forEach { updateWidget(context, manager, it) }
        }

        private fun updateWidget(context: Context, manager: AppWidgetManager, widgetId: Int) {
            val prefs = PreferencesManager(context)
            // Clears yesterday's progress before drawing, so a widget redrawn after midnight shows
            // the start prompt.
            prefs.resetIfDateChanged()

            val views = RemoteViews(context.packageName, R.layout.widget_layout)
            views.setTextViewText(R.id.widgetTitle, "رشفاتك")

            if (prefs.isDayStarted()) {
                val consumed = prefs.getConsumedMl()
                val goal = prefs.getDailyGoalMl().coerceAtLeast(1)
                views.setTextViewText(R.id.widgetProgress, formatProgress(consumed, goal))
            } else {
                views.setTextViewText(R.id.widgetProgress, "ابدأ يومك")
            }

            val plusIntent = Intent(context, WaterWidgetProvider::class.java).apply { action = ACTION_PLUS }
            val minusIntent = Intent(context, WaterWidgetProvider::class.java).apply { action = ACTION_MINUS }
            // Separate request codes and actions keep the two button intents from replacing each
            // other; FLAG_IMMUTABLE is required for pending intents on Android 12 and later.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            val plusPending = PendingIntent.getBroadcast(context, 7001, plusIntent, flags)
            val minusPending = PendingIntent.getBroadcast(context, 7002, minusIntent, flags)

            views.setOnClickPendingIntent(R.id.btnWidgetPlus, plusPending)
            views.setOnClickPendingIntent(R.id.btnWidgetMinus, minusPending)

            manager.updateAppWidget(widgetId, views)
        }

        private fun formatProgress(consumedMl: Int, goalMl: Int): String {
            val current = consumedMl.toDouble() / 1000.0
            val goal = goalMl.toDouble() / 1000.0
            // Shows litres with one decimal. For example, 1250 of 2950 ml shows as 1.3 and 3.0
            // (shown values are rounded). Locale.US keeps the decimal point fixed.
            return String.format(Locale.US, "%.1f من %.1f لتر", current, goal)
        }

        private fun addSipFromWidget(context: Context) {
            val prefs = PreferencesManager(context)
            prefs.resetIfDateChanged()
            if (!prefs.isDayStarted()) {
                Toast.makeText(context, "ابدأ يومك من التطبيق أولًا", Toast.LENGTH_SHORT).show()
                updateAll(context)
                return
            }

            val sipSize = prefs.getSipSizeMl().coerceAtLeast(1)
            // The next time is computed before addWater because it reads the consumed amount as it
            // stands before the sip is added.
            val next = calculateNextSipTimeAfterAdding(prefs, sipSize)
            prefs.addWater(sipSize, next)
            scheduleOrCancelReminder(context, prefs)
            updateAll(context)
            Toast.makeText(context, "تمت إضافة رشفة 💧", Toast.LENGTH_SHORT).show()
        }

        private fun undoSipFromWidget(context: Context) {
            val prefs = PreferencesManager(context)
            prefs.resetIfDateChanged()
            if (!prefs.isDayStarted()) {
                Toast.makeText(context, "ابدأ يومك من التطبيق أولًا", Toast.LENGTH_SHORT).show()
                updateAll(context)
                return
            }

            // This is worked out before the undo, from the consumed amount that the undo leaves,
            // so the next time is based on the completed count once this sip is removed.
            val next = calculateNextSipTimeAfterProgress(prefs)
            prefs.undoLastSip(next)
            scheduleOrCancelReminder(context, prefs)
            updateAll(context)
            Toast.makeText(context, "تم التراجع عن آخر رشفة", Toast.LENGTH_SHORT).show()
        }

        /**
         * Predicts the completed count after adding: 500 ml consumed plus 250 ml added, with a 250
         * ml sip, gives ceil(750 / 250) = 3.
         */
        private fun calculateNextSipTimeAfterAdding(prefs: PreferencesManager, amount: Int): Long {
            val newConsumed = prefs.getConsumedMl() + amount
            val sipSize = prefs.getSipSizeMl().coerceAtLeast(1)
            val newCompleted = ceil(newConsumed.toDouble() / sipSize.toDouble()).toInt()
            return calculateNextSipTimeForCompleted(prefs, newCompleted)
        }

        private fun calculateNextSipTimeAfterProgress(prefs: PreferencesManager): Long {
            val sipSize = prefs.getSipSizeMl().coerceAtLeast(1)
            // Reads the newest history entry without removing it; with no history it assumes
            // nothing is undone, so the time is based on the current count.
            val undone = prefs.getLastSipEntries().firstOrNull()?.substringAfter(",", "0")?.toIntOrNull() ?: 0
            val consumed = (prefs.getConsumedMl() - undone).coerceAtLeast(0)
            val completed = if (consumed == 0) 0 else ceil(consumed.toDouble() / sipSize.toDouble()).toInt()
            return calculateNextSipTimeForCompleted(prefs, completed)
        }

        /**
         * Spreads sips evenly between wake and sleep. Waking at 08:00 and sleeping at 22:00 with
         * 12 sips gives 14 h / 12 = 70 minutes, so with 3 completed the next sip is 08:00 + 4 × 70
         * min = 12:40.
         */
        private fun calculateNextSipTimeForCompleted(prefs: PreferencesManager, completed: Int): Long {
            val wake = prefs.getWakeTime()
            val sleep = prefs.getSleepTime()
            val total = prefs.getTotalSips().coerceAtLeast(1)
            // At least one hour is used, so a sleep time at or before the wake time still gives a
            // positive interval.
            val active = max(sleep - wake, 60 * 60 * 1000L)
            val interval = active / total
            val planned = wake + (interval * (completed + 1))
            val now = System.currentTimeMillis()
            // When the planned time has already passed, the reminder is pushed one interval, at
            // least one minute, from now.
            return if (planned <= now) now + interval.coerceAtLeast(60_000L) else planned
        }

        /**
         * Reminders stop once all planned sips are done, when reminders are off, or when no day is
         * started; otherwise the stored next sip time is scheduled.
         */
        private fun scheduleOrCancelReminder(context: Context, prefs: PreferencesManager) {
            if (prefs.isDayStarted() && prefs.isRemindersEnabled()) {
                if (prefs.getCompletedSips() >= prefs.getTotalSips()) {
                    ReminderScheduler.cancel(context)
                } else {
                    ReminderScheduler.schedule(context, prefs.getNextSipTime())
                }
            } else {
                ReminderScheduler.cancel(context)
            }
        }
    }
}
