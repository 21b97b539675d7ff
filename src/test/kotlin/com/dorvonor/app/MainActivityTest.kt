/*
 * Drives MainActivity through Robolectric by clicking its views and reading their text, then
 * checks both the screen and what PreferencesManager reads back from storage. The tests cover the
 * opening state, the about dialog, the settings card and its validation, starting a day, logging
 * and undoing water, dropping a day kept under an older date, and the goals WaterCalculator
 * returns. The activity is built in the field initializers, and JUnit makes a new instance for
 * each test, so each test starts from a freshly set up activity.
 */
package com.dorvonor.app

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * setup() takes the activity through create, start and resume, so the views are filled from
     * stored settings before any test line runs. The controller is kept so a test can pause and
     * resume the same activity later.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    /**
     * Reads the same stored values the activity writes, so assertions check what was persisted,
     * not only what the views show.
     */
    private val prefs = PreferencesManager(activity)

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun visibility(id: Int) = activity.findViewById<View>(id).visibility
    private fun click(id: Int) = activity.findViewById<View>(id).performClick()
    private fun type(id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)
    /**
     * Pairs the four text fields in this fixed order with the given values. zip stops at the
     * shorter list, so a shorter list leaves the remaining fields as they were.
     */
    private fun fill(values: List<String>) =
        listOf(R.id.edtWeight, R.id.edtAge, R.id.edtSleepTime, R.id.edtSipSize).zip(values).forEach { (id, value) -> type(id, value) }

    @Test
    fun opensWithStartCardAndDefaultSettings() {
        assertEquals("رشفات لا يبدأ يومك عند منتصف الليل، بل عند استيقاظك.", text(R.id.txtSubtitle))
        assertEquals(View.VISIBLE, visibility(R.id.cardStart))
        assertEquals(View.GONE, visibility(R.id.cardToday))
        assertEquals("70", text(R.id.edtWeight))
        assertEquals("30", text(R.id.edtAge))
        assertEquals("23:00", text(R.id.edtSleepTime))
        assertEquals("250", text(R.id.edtSipSize))
        // Spinner positions are compared with WaterCalculator's constants, so those constants also
        // serve as the spinner indices.
        assertEquals(WaterCalculator.ACTIVITY_MEDIUM, activity.findViewById<Spinner>(R.id.spinnerActivity).selectedItemPosition)
        assertEquals(WaterCalculator.WEATHER_NORMAL, activity.findViewById<Spinner>(R.id.spinnerWeather).selectedItemPosition)
        assertTrue(activity.findViewById<Switch>(R.id.switchReminders).isChecked)
    }

    @Test
    fun aboutDialogShowsAndCloses() {
        click(R.id.btnInfo)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The dialog's content is a LinearLayout whose children, in order, are the title, the body
        // and the close button.
        val box = shadowOf(dialog).view as LinearLayout
        assertEquals("عن التطبيق", (box.getChildAt(0) as TextView).text.toString())
        assertTrue((box.getChildAt(1) as TextView).text.contains("الهدف تقديري"))
        assertTrue(dialog.isShowing)
        (box.getChildAt(2) as Button).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun toggleShowsAndHidesSettings() {
        click(R.id.btnToggleSettings)
        assertEquals(View.VISIBLE, visibility(R.id.cardSettings))
        assertEquals("إخفاء الإعدادات", text(R.id.btnToggleSettings))
        click(R.id.btnToggleSettings)
        assertEquals(View.GONE, visibility(R.id.cardSettings))
        assertEquals("الإعدادات", text(R.id.btnToggleSettings))
    }

    @Test
    fun savesSettingsAndShowsThemAgain() {
        // The sleep time is typed as hours and minutes joined by a colon. The asserts below expect
        // 22:30 to be stored as hour 22 and minute 30.
        fill(listOf("82.5", "41", "22:30", "200"))
        activity.findViewById<Spinner>(R.id.spinnerActivity).setSelection(WaterCalculator.ACTIVITY_HIGH)
        activity.findViewById<Switch>(R.id.switchReminders).isChecked = false
        click(R.id.btnSaveSettings)

        assertEquals("تم حفظ الإعدادات", ShadowToast.getTextOfLatestToast())
        assertEquals(82.5, prefs.getWeightKg(), 0.0)
        assertEquals(41, prefs.getAge())
        assertEquals(22, prefs.getSleepHour())
        assertEquals(30, prefs.getSleepMinute())
        assertEquals(200, prefs.getSipSizeMl())
        assertEquals(WaterCalculator.ACTIVITY_HIGH, prefs.getActivityLevel())
        assertFalse(prefs.isRemindersEnabled())
        assertEquals("82.5", text(R.id.edtWeight))
        assertEquals("22:30", text(R.id.edtSleepTime))
    }

    @Test
    fun settingsFormRules() {
        // Each case refills all four fields, so only one value is wrong at a time: an empty
        // weight, age 0, a time without a colon, hour 24, or sip size 0.
        listOf(
            listOf("", "55", "22:00", "200") to "أدخل الوزن بشكل صحيح",
            listOf("80", "0", "22:00", "200") to "أدخل العمر بشكل صحيح",
            listOf("80", "55", "23", "200") to "وقت النوم يجب أن يكون مثل 23:30",
            listOf("80", "55", "24:00", "200") to "وقت النوم غير صحيح",
            listOf("80", "55", "22:00", "0") to "أدخل حجم الرشفة بشكل صحيح"
        ).forEach { (values, toast) ->
            fill(values)
            click(R.id.btnSaveSettings)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            // The defaults of 70 kg and 30 years are still stored, which shows that a rejected
            // form saves none of its fields.
            assertEquals(70.0, prefs.getWeightKg(), 0.0)
            assertEquals(30, prefs.getAge())
        }

        fill(listOf("100", "30", "23:00", "250"))
        activity.findViewById<Spinner>(R.id.spinnerActivity).setSelection(WaterCalculator.ACTIVITY_HIGH)
        activity.findViewById<Spinner>(R.id.spinnerWeather).setSelection(WaterCalculator.WEATHER_VERY_HOT)
        click(R.id.btnSaveSettings)
        // 100 kg with high activity and very hot weather gives 4900 ml, which is above 4000 and
        // raises this warning. showedToast searches every toast shown, because the warning need
        // not be the latest one.
        assertTrue(ShadowToast.showedToast("الهدف يتجاوز 4000 مل. هذا تقدير عام وليس نصيحة طبية."))

        // Puts the defaults back so that the day below starts with the 2950 ml goal.
        prefs.saveSettings(70.0, 30, 23, 0, 250, WaterCalculator.ACTIVITY_MEDIUM, WaterCalculator.WEATHER_NORMAL, true)
        click(R.id.btnStartDay)
        type(R.id.edtWeight, "90")
        click(R.id.btnSaveSettings)
        // With a day running, saving still stores the new weight, but the day's goal stays at 2950
        // and is not recomputed for 90 kg.
        assertEquals("سيتم تطبيق الهدف الجديد عند بداية يوم جديد", ShadowToast.getTextOfLatestToast())
        assertEquals(90.0, prefs.getWeightKg(), 0.0)
        assertEquals(2950, prefs.getDailyGoalMl())
    }

    @Test
    fun startsTheDayWithGoalAndSips() {
        val before = System.currentTimeMillis()
        click(R.id.btnStartDay)

        assertTrue(prefs.isDayStarted())
        assertEquals(2950, prefs.getDailyGoalMl())
        // The defaults (70 kg, medium activity, normal weather) give 2950 ml. Divided into 250 ml
        // sips that is 11.8, which the count of 12 covers in whole sips.
        assertEquals(12, prefs.getTotalSips())
        assertTrue(prefs.getNextSipTime() > before)
        assertEquals(View.GONE, visibility(R.id.cardStart))
        assertEquals(View.VISIBLE, visibility(R.id.cardToday))
        // 2950 ml is shown as 3.0 liters, so the goal is rounded to one decimal for display.
        assertEquals("هدف اليوم: 3.0 لتر", text(R.id.txtDailyGoal))
        assertEquals("عدد الرشفات: 0 / 12", text(R.id.txtSips))
    }

    @Test
    fun refusesToStartWhileSettingsAreIncomplete() {
        // A stored weight of 0 counts as incomplete settings, so starting is refused and the day
        // state stays unchanged.
        prefs.saveSettings(0.0, 30, 23, 0, 250, WaterCalculator.ACTIVITY_MEDIUM, WaterCalculator.WEATHER_NORMAL, true)
        click(R.id.btnStartDay)
        assertEquals("أكمل الإعدادات أولًا", ShadowToast.getTextOfLatestToast())
        assertFalse(prefs.isDayStarted())
    }

    @Test
    fun logsWaterUntilTheGoal() {
        click(R.id.btnStartDay)
        click(R.id.btnDrinkSip)
        assertEquals("شربت: 250 مل من 2950 مل", text(R.id.txtConsumed))
        assertEquals("عدد الرشفات: 1 / 12", text(R.id.txtSips))
        // 250 of 2950 ml is 8.47 percent, and the bar shows 8.
        assertEquals(8, activity.findViewById<ProgressBar>(R.id.progressBar).progress)
        assertEquals(2, activity.findViewById<LinearLayout>(R.id.layoutLastSips).childCount)
        assertEquals(View.GONE, visibility(R.id.txtCompletedMessage))

        click(R.id.btnAdd150)
        repeat(5) { click(R.id.btnAdd500) }
        // 250 + 150 + 5 × 500 = 2900 ml, which is 50 short of the goal, so the completion message
        // stays hidden.
        assertEquals("شربت: 2900 مل من 2950 مل", text(R.id.txtConsumed))
        assertEquals(View.GONE, visibility(R.id.txtCompletedMessage))
        click(R.id.btnAdd250)
        // One more 250 ml brings the total to 3150 ml. Eight entries were logged but the count
        // reads 13, which fits sips counted from volume in 250 ml units (12.6). The count may go
        // past the planned 12.
        assertEquals("عدد الرشفات: 13 / 12", text(R.id.txtSips))
        // 3150 ml is about 107 percent of the goal, but the bar stops at 100.
        assertEquals(100, activity.findViewById<ProgressBar>(R.id.progressBar).progress)
        assertEquals(View.VISIBLE, visibility(R.id.txtCompletedMessage))
        assertEquals("الرشفة القادمة: اكتمل الهدف", text(R.id.txtNextSip))
        // Eight logged entries leave six child views, so the recent list does not grow with every
        // entry.
        assertEquals(6, activity.findViewById<LinearLayout>(R.id.layoutLastSips).childCount)
    }

    @Test
    fun undoRemovesTheNewestEntry() {
        click(R.id.btnStartDay)
        // Undo with nothing logged leaves the total at 0 rather than going negative.
        click(R.id.btnUndo)
        assertEquals(0, prefs.getConsumedMl())
        assertEquals("شربت: 0 مل من 2950 مل", text(R.id.txtConsumed))

        click(R.id.btnAdd150)
        val nextAfterFirst = prefs.getNextSipTime()
        click(R.id.btnAdd500)
        click(R.id.btnUndo)
        // Undo brings back the next-sip time saved after the first entry, so it rolls back the
        // schedule as well as the volume, the count and the recent list.
        assertEquals(nextAfterFirst, prefs.getNextSipTime())
        assertEquals(150, prefs.getConsumedMl())
        assertEquals(1, prefs.getCompletedSips())
        assertEquals(1, prefs.getLastSipEntries().size)
        // Stored entries are strings that end in a comma followed by the amount in ml.
        assertTrue(prefs.getLastSipEntries()[0].endsWith(",150"))
        assertEquals("شربت: 150 مل من 2950 مل", text(R.id.txtConsumed))
    }

    @Test
    fun clearsADayStoredUnderAnEarlierDate() {
        click(R.id.btnStartDay)
        click(R.id.btnDrinkSip)
        // Writes an old date straight into the activity's preferences. commit stores it before the
        // resume below reads it.
        activity.getSharedPreferences("dorvonor_prefs", 0).edit().putString("today_date", "2000-01-01").commit()
        // Pausing and resuming alone are expected to drop the stored day, so the date check runs
        // on resume and not only on create.
        controller.pause().resume()

        assertFalse(prefs.isDayStarted())
        assertEquals(0, prefs.getConsumedMl())
        assertEquals(View.VISIBLE, visibility(R.id.cardStart))
        assertEquals(View.GONE, visibility(R.id.cardToday))
    }

    @Test
    fun waterCalculatorRules() {
        // 20 kg with low activity in cold weather is expected to give 1500 ml, not flagged.
        assertEquals(WaterCalculator.Result(1500, false), WaterCalculator.calculateDailyGoalMl(20.0, WaterCalculator.ACTIVITY_LOW, WaterCalculator.WEATHER_COLD))
        assertEquals(WaterCalculator.Result(4900, true), WaterCalculator.calculateDailyGoalMl(100.0, WaterCalculator.ACTIVITY_HIGH, WaterCalculator.WEATHER_VERY_HOT))
        // Out-of-range indices 9 and -1 do not throw. At 70 kg they give 2450 ml, 500 less than
        // the 2950 that medium activity and normal weather give.
        assertEquals(WaterCalculator.Result(2450, false), WaterCalculator.calculateDailyGoalMl(70.0, 9, -1))
    }
}
