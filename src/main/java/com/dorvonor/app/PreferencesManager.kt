/*
 * Keeps the user's settings and the current day's drinking progress in one private
 * SharedPreferences file. saveSettings writes all settings together, and startDay begins a day
 * with zeroed progress. Each sip or undo then goes through addWater or undoLastSip, which keep
 * consumed millilitres, completed sips, the next reminder time and a short newest-first history in
 * step. resetIfDateChanged compares a stored yyyy-MM-dd stamp with today and clears the day when
 * they differ, so callers run it before reading progress. Every write uses apply(), which updates
 * memory at once and writes to disk in the background.
 */
package com.dorvonor.app

import android.content.Context
import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

class PreferencesManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("dorvonor_prefs", Context.MODE_PRIVATE)

    /**
     * The getters fall back to 70 kg, age 30 and 250 ml, so this is true before any save unless a
     * zero or negative value was stored.
     */
    fun isSettingsComplete(): Boolean = getWeightKg() > 0 && getAge() > 0 && getSipSizeMl() > 0

    fun saveSettings(
        weightKg: Double,
        age: Int,
        sleepHour: Int,
        sleepMinute: Int,
        sipSizeMl: Int,
        activityLevel: Int,
        weatherLevel: Int,
        remindersEnabled: Boolean
    ) {
        prefs.edit()
            .putFloat(KEY_WEIGHT, weightKg.toFloat())
            .putInt(KEY_AGE, age)
            .putInt(KEY_SLEEP_HOUR, sleepHour)
            .putInt(KEY_SLEEP_MINUTE, sleepMinute)
            .putInt(KEY_SIP_SIZE, sipSizeMl)
            .putInt(KEY_ACTIVITY, activityLevel)
            .putInt(KEY_WEATHER, weatherLevel)
            .putBoolean(KEY_REMINDERS, remindersEnabled)
            .apply()
    }

    fun getWeightKg(): Double = prefs.getFloat(KEY_WEIGHT, 70f).toDouble()
    fun getAge(): Int = prefs.getInt(KEY_AGE, 30)
    fun getSleepHour(): Int = prefs.getInt(KEY_SLEEP_HOUR, 23)
    fun getSleepMinute(): Int = prefs.getInt(KEY_SLEEP_MINUTE, 0)
    fun getSipSizeMl(): Int = prefs.getInt(KEY_SIP_SIZE, 250)
    fun getActivityLevel(): Int = prefs.getInt(KEY_ACTIVITY, WaterCalculator.ACTIVITY_MEDIUM)
    fun getWeatherLevel(): Int = prefs.getInt(KEY_WEATHER, WaterCalculator.WEATHER_NORMAL)
    fun isRemindersEnabled(): Boolean = prefs.getBoolean(KEY_REMINDERS, true)

    fun isDayStarted(): Boolean = prefs.getBoolean(KEY_DAY_STARTED, false)
    fun getWakeTime(): Long = prefs.getLong(KEY_WAKE_TIME, 0L)
    fun getSleepTime(): Long = prefs.getLong(KEY_SLEEP_TIME, 0L)
    fun getDailyGoalMl(): Int = prefs.getInt(KEY_DAILY_GOAL, 0)
    fun getTotalSips(): Int = prefs.getInt(KEY_TOTAL_SIPS, 0)
    fun getCompletedSips(): Int = prefs.getInt(KEY_COMPLETED_SIPS, 0)
    fun getConsumedMl(): Int = prefs.getInt(KEY_CONSUMED, 0)
    fun getNextSipTime(): Long = prefs.getLong(KEY_NEXT_SIP, 0L)
    fun getTodayDate(): String = prefs.getString(KEY_TODAY_DATE, "") ?: ""

    fun startDay(wakeTime: Long, sleepTime: Long, dailyGoalMl: Int, totalSips: Int, nextSipTime: Long) {
        prefs.edit()
            .putBoolean(KEY_DAY_STARTED, true)
            .putString(KEY_TODAY_DATE, todayString())
            .putLong(KEY_WAKE_TIME, wakeTime)
            .putLong(KEY_SLEEP_TIME, sleepTime)
            .putInt(KEY_DAILY_GOAL, dailyGoalMl)
            .putInt(KEY_TOTAL_SIPS, totalSips)
            .putInt(KEY_COMPLETED_SIPS, 0)
            .putInt(KEY_CONSUMED, 0)
            .putLong(KEY_NEXT_SIP, nextSipTime)
            .putString(KEY_LAST_SIPS, "")
            .apply()
    }

    fun addWater(amountMl: Int, nextSipTime: Long) {
        // A negative amount can lower the total, but never below zero.
        val newConsumed = (getConsumedMl() + amountMl).coerceAtLeast(0)
        // Guarding against a stored size of zero or less avoids division by zero.
        val sipSize = getSipSizeMl().coerceAtLeast(1)
        // Example with a 250 ml sip: 600 ml plus 250 gives 850, and completed becomes ceil(850 /
        // 250) = 4, so a partial sip counts as a whole one.
        val newCompleted = ceil(newConsumed.toDouble() / sipSize.toDouble()).toInt()
        // The entry keeps the change that was applied, so undo takes off no more than was added.
        val entry = "${System.currentTimeMillis()},${newConsumed - getConsumedMl()}"
        // History is newest first and keeps at most 8 entries, so at most 8 sips can be undone in
        // a row.
        val newEntries = getLastSipEntries().toMutableList().apply { add(0, entry) }.take(8)

        prefs.edit()
            .putInt(KEY_CONSUMED, newConsumed)
            .putInt(KEY_COMPLETED_SIPS, newCompleted)
            .putLong(KEY_NEXT_SIP, nextSipTime)
            .putString(KEY_LAST_SIPS, newEntries.joinToString("|"))
            .apply()
    }

    /**
     * Removes the newest history entry and subtracts its recorded amount; with no history it
     * changes nothing, not even the next sip time.
     */
    fun undoLastSip(nextSipTime: Long) {
        val entries = getLastSipEntries().toMutableList()
        if (entries.isEmpty()) return

        val last = entries.removeAt(0)
        // An entry without a readable number after the comma subtracts 0.
        val amount = last.substringAfter(",", "0").toIntOrNull() ?: 0
        val newConsumed = (getConsumedMl() - amount).coerceAtLeast(0)
        val sipSize = getSipSizeMl().coerceAtLeast(1)
        // Uses the same rounding as addWater: 850 ml minus 250 gives 600, which is ceil(2.4) = 3
        // sips.
        val newCompleted = if (newConsumed == 0) 0 else ceil(newConsumed.toDouble() / sipSize.toDouble()).toInt()

        prefs.edit()
            .putInt(KEY_CONSUMED, newConsumed)
            .putInt(KEY_COMPLETED_SIPS, newCompleted)
            .putLong(KEY_NEXT_SIP, nextSipTime)
            .putString(KEY_LAST_SIPS, entries.joinToString("|"))
            .apply()
    }

    fun getLastSipEntries(): List<String> {
        val raw = prefs.getString(KEY_LAST_SIPS, "") ?: ""
        if (raw.isBlank()) return emptyList()
        // Entries are stored as time,amount joined by |, and pieces without a comma are dropped.
        return raw.split("|").filter { it.contains(",") }
    }

    /**
     * Clears progress and restamps today's date, so resetIfDateChanged does not fire again until
     * the date changes.
     */
    fun resetDay() {
        prefs.edit()
            .putBoolean(KEY_DAY_STARTED, false)
            .putString(KEY_TODAY_DATE, todayString())
            .putLong(KEY_WAKE_TIME, 0L)
            .putLong(KEY_SLEEP_TIME, 0L)
            .putInt(KEY_DAILY_GOAL, 0)
            .putInt(KEY_TOTAL_SIPS, 0)
            .putInt(KEY_COMPLETED_SIPS, 0)
            .putInt(KEY_CONSUMED, 0)
            .putLong(KEY_NEXT_SIP, 0L)
            .putString(KEY_LAST_SIPS, "")
            .apply()
    }

    /**
     * Returns true only when a stored date exists and differs from today. On the first call the
     * date is just stored and progress is left as it was.
     */
    fun resetIfDateChanged(): Boolean {
        val savedDate = getTodayDate()
        val currentDate = todayString()
        if (savedDate.isBlank()) {
            prefs.edit().putString(KEY_TODAY_DATE, currentDate).apply()
            return false
        }
        if (savedDate != currentDate) {
            resetDay()
            return true
        }
        return false
    }

    private fun todayString(): String {
        // Uses the device's default time zone, so the day rolls over at local midnight; Locale.US
        // keeps the digits ASCII.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        return format.format(Date())
    }

    companion object {
        private const val KEY_WEIGHT = "weight"
        private const val KEY_AGE = "age"
        private const val KEY_SLEEP_HOUR = "sleep_hour"
        private const val KEY_SLEEP_MINUTE = "sleep_minute"
        private const val KEY_SIP_SIZE = "sip_size"
        private const val KEY_ACTIVITY = "activity"
        private const val KEY_WEATHER = "weather"
        private const val KEY_REMINDERS = "reminders"

        private const val KEY_DAY_STARTED = "day_started"
        private const val KEY_TODAY_DATE = "today_date"
        private const val KEY_WAKE_TIME = "wake_time"
        private const val KEY_SLEEP_TIME = "sleep_time"
        private const val KEY_DAILY_GOAL = "daily_goal"
        private const val KEY_TOTAL_SIPS = "total_sips"
        private const val KEY_COMPLETED_SIPS = "completed_sips"
        private const val KEY_CONSUMED = "consumed"
        private const val KEY_NEXT_SIP = "next_sip"
        private const val KEY_LAST_SIPS = "last_sips"
    }
}
