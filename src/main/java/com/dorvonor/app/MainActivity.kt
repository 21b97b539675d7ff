/*
 * Runs the main screen of a water-intake tracker: it binds the views of activity_main, keeps a
 * settings form, starts a drinking day at the moment the user taps start, and records drinks and
 * undos. All state lives in PreferencesManager. Starting the day, adding water and undoing each
 * write there first, then call scheduleOrCancelReminder, render and WaterWidgetProvider.updateAll
 * in that order, so the reminder, the screen and the widget all read the new values. A day's plan
 * takes a goal from WaterCalculator and splits it into equal sips spaced evenly from the start
 * moment to the next configured sleep time. Each next-sip time is derived from how many sips the
 * consumed amount covers.
 */
package com.dorvonor.app

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

class MainActivity : Activity() {

    /**
     * Holds every setting and daily figure; the screen keeps no copy of its own, and render reads
     * everything back from here.
     */
    private lateinit var prefs: PreferencesManager

    private lateinit var txtSubtitle: TextView
    private lateinit var btnInfo: Button

    /**
     * Only one of cardStart and cardToday is visible at a time; render picks it from whether a day
     * is started.
     */
    private lateinit var cardStart: LinearLayout
    private lateinit var btnStartDay: Button

    private lateinit var cardToday: LinearLayout
    private lateinit var txtDailyGoal: TextView
    private lateinit var txtConsumed: TextView
    private lateinit var txtSips: TextView
    private lateinit var txtNextSip: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var txtCompletedMessage: TextView
    private lateinit var btnDrinkSip: Button
    private lateinit var btnAdd150: Button
    private lateinit var btnAdd250: Button
    private lateinit var btnAdd500: Button
    private lateinit var btnUndo: Button
    private lateinit var layoutLastSips: LinearLayout

    private lateinit var btnToggleSettings: Button
    /**
     * Shown and hidden by btnToggleSettings; its fields are refilled from stored settings on every
     * render.
     */
    private lateinit var cardSettings: LinearLayout
    private lateinit var edtWeight: EditText
    private lateinit var edtAge: EditText
    private lateinit var edtSleepTime: EditText
    private lateinit var edtSipSize: EditText
    private lateinit var spinnerActivity: Spinner
    private lateinit var spinnerWeather: Spinner
    private lateinit var switchReminders: Switch
    private lateinit var btnSaveSettings: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Android requires window features to be requested before setContentView, so this must
        // stay above the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.statusBarColor = getColorCompat(R.color.bg_ivory)

        // Asks for dark status-bar icons so they stay readable over the light status-bar colour
        // set just above.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        prefs = PreferencesManager(this)
        // The channel is created on every launch, before anything can schedule a reminder that
        // posts to it.
        NotificationHelper.createChannel(this)

        setContentView(R.layout.activity_main)

        bindViews()
        setupSpinners()
        setupActions()
        requestNotificationPermissionIfNeeded()
    }

    override fun onResume() {
        super.onResume()
        // The reset runs before render so the screen and the widget never show the previous day's
        // totals.
        prefs.resetIfDateChanged()
        render()
        WaterWidgetProvider.updateAll(this)
    }

    private fun bindViews() {
        txtSubtitle = findViewById(R.id.txtSubtitle)
        btnInfo = findViewById(R.id.btnInfo)

        cardStart = findViewById(R.id.cardStart)
        btnStartDay = findViewById(R.id.btnStartDay)

        cardToday = findViewById(R.id.cardToday)
        txtDailyGoal = findViewById(R.id.txtDailyGoal)
        txtConsumed = findViewById(R.id.txtConsumed)
        txtSips = findViewById(R.id.txtSips)
        txtNextSip = findViewById(R.id.txtNextSip)
        progressBar = findViewById(R.id.progressBar)
        txtCompletedMessage = findViewById(R.id.txtCompletedMessage)
        btnDrinkSip = findViewById(R.id.btnDrinkSip)
        btnAdd150 = findViewById(R.id.btnAdd150)
        btnAdd250 = findViewById(R.id.btnAdd250)
        btnAdd500 = findViewById(R.id.btnAdd500)
        btnUndo = findViewById(R.id.btnUndo)
        layoutLastSips = findViewById(R.id.layoutLastSips)

        btnToggleSettings = findViewById(R.id.btnToggleSettings)
        cardSettings = findViewById(R.id.cardSettings)
        edtWeight = findViewById(R.id.edtWeight)
        edtAge = findViewById(R.id.edtAge)
        edtSleepTime = findViewById(R.id.edtSleepTime)
        edtSipSize = findViewById(R.id.edtSipSize)
        spinnerActivity = findViewById(R.id.spinnerActivity)
        spinnerWeather = findViewById(R.id.spinnerWeather)
        switchReminders = findViewById(R.id.switchReminders)
        btnSaveSettings = findViewById(R.id.btnSaveSettings)
    }

    /**
     * The item order matters: saveSettingsFromForm stores the selected position itself as the
     * level, so index 0 to 2 is low, medium and high activity, and index 0 to 3 is cold, mild, hot
     * and very hot weather.
     */
    private fun setupSpinners() {
        val activityAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            arrayOf("قليل", "متوسط", "عالي")
        )
        activityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerActivity.adapter = activityAdapter

        val weatherAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            arrayOf("بارد", "معتدل", "حار", "حار جدًا")
        )
        weatherAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerWeather.adapter = weatherAdapter
    }

    private fun setupActions() {
        btnInfo.setOnClickListener { showInfoDialog() }

        btnToggleSettings.setOnClickListener {
            // Any state other than VISIBLE, including INVISIBLE, counts as hidden, so the click
            // shows the card.
            val willShow = cardSettings.visibility != View.VISIBLE
            cardSettings.visibility = if (willShow) View.VISIBLE else View.GONE
            btnToggleSettings.text = if (willShow) "إخفاء الإعدادات" else "الإعدادات"
        }

        // Nothing is saved and render is skipped when validation fails; saveSettingsFromForm has
        // already shown the reason.
        btnSaveSettings.setOnClickListener {
            if (saveSettingsFromForm()) {
                Toast.makeText(this, "تم حفظ الإعدادات", Toast.LENGTH_SHORT).show()
                // The second notice appears only while a day is running, because that day's goal
                // was fixed when startDay was called.
                if (prefs.isDayStarted()) {
                    Toast.makeText(
                        this,
                        "سيتم تطبيق الهدف الجديد عند بداية يوم جديد",
                        Toast.LENGTH_LONG
                    ).show()
                }
                render()
            }
        }

        // startHydrationDay reads weight, levels, sleep time and sip size from prefs, so it is
        // blocked until those are stored.
        btnStartDay.setOnClickListener {
            if (!prefs.isSettingsComplete()) {
                Toast.makeText(this, "أكمل الإعدادات أولًا", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            startHydrationDay()
        }

        // Uses the stored sip size, not the value currently typed in the form.
        btnDrinkSip.setOnClickListener {
            addWater(prefs.getSipSizeMl())
        }

        btnAdd150.setOnClickListener { addWater(150) }
        btnAdd250.setOnClickListener { addWater(250) }
        btnAdd500.setOnClickListener { addWater(500) }

        btnUndo.setOnClickListener {
            // Undo does nothing outside a started day, so no reminder or widget work runs then.
            if (!prefs.isDayStarted()) return@setOnClickListener

            // The next time is computed before the undo changes the stored totals, from the total
            // the undo leaves; undoLastSip receives that precomputed value.
            val nextSipTime = calculateNextSipTimeAfterProgress()
            prefs.undoLastSip(nextSipTime)
            scheduleOrCancelReminder()
            render()
            WaterWidgetProvider.updateAll(this)
        }
    }

    private fun render() {
        // Every render overwrites the form with stored values, so unsaved edits are lost after any
        // drink, undo or save.
        loadSettingsIntoForm()

        val started = prefs.isDayStarted()

        txtSubtitle.text = "رشفات لا يبدأ يومك عند منتصف الليل، بل عند استيقاظك."

        if (started) {
            cardStart.visibility = View.GONE
            cardToday.visibility = View.VISIBLE
        } else {
            cardStart.visibility = View.VISIBLE
            cardToday.visibility = View.GONE
        }

        // Both helpers run even when the day card is hidden; renderTodayCard returns early in that
        // case, while the recent-sips list is still rebuilt.
        renderTodayCard()
        renderLastSips()
    }

    private fun loadSettingsIntoForm() {
        edtWeight.setText(cleanNumber(prefs.getWeightKg()))
        edtAge.setText(prefs.getAge().toString())
        edtSleepTime.setText(
            String.format(
                Locale.US,
                "%02d:%02d",
                prefs.getSleepHour(),
                prefs.getSleepMinute()
            )
        )
        edtSipSize.setText(prefs.getSipSizeMl().toString())
        // Clamping keeps an out-of-range stored level from being passed as an invalid adapter
        // position.
        spinnerActivity.setSelection(prefs.getActivityLevel().coerceIn(
            WaterCalculator.ACTIVITY_LOW,
            WaterCalculator.ACTIVITY_HIGH
        ))
        // The weather adapter has four entries, one for each weather level.
        spinnerWeather.setSelection(prefs.getWeatherLevel().coerceIn(
            WaterCalculator.WEATHER_COLD,
            WaterCalculator.WEATHER_VERY_HOT
        ))
        switchReminders.isChecked = prefs.isRemindersEnabled()
    }

    private fun renderTodayCard() {
        if (!prefs.isDayStarted()) return

        // Goal and total are floored at 1 so the percentage and the sips line never use a zero
        // denominator.
        val goal = prefs.getDailyGoalMl().coerceAtLeast(1)
        val consumed = prefs.getConsumedMl()
        val completed = prefs.getCompletedSips()
        val total = prefs.getTotalSips().coerceAtLeast(1)

        txtDailyGoal.text = "هدف اليوم: ${formatMlAsLiters(goal)}"
        txtConsumed.text = "شربت: $consumed مل من $goal مل"
        txtSips.text = "عدد الرشفات: $completed / $total"

        // Integer percentage clamped to 0..100: 1800 of 2400 ml gives 75, and 3000 of 2400 ml
        // still shows 100.
        val progress = ((consumed.toDouble() / goal.toDouble()) * 100).toInt().coerceIn(0, 100)
        progressBar.progress = progress

        val nextSipTime = prefs.getNextSipTime()

        // The next-sip line switches on the sip count, while the completion message below switches
        // on millilitres, so the two can differ.
        txtNextSip.text = if (completed >= total) {
            "الرشفة القادمة: اكتمل الهدف"
        } else {
            "الرشفة القادمة: ${formatTime(nextSipTime)}"
        }

        txtCompletedMessage.visibility =
            if (consumed >= goal) View.VISIBLE else View.GONE
    }

    private fun renderLastSips() {
        // The list is rebuilt from scratch each time, so its views are always cleared first.
        layoutLastSips.removeAllViews()

        val entries = prefs.getLastSipEntries()

        val title = TextView(this).apply {
            text = "آخر الرشفات:"
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(getColorCompat(R.color.text_primary))
            gravity = Gravity.RIGHT
        }

        layoutLastSips.addView(title)

        if (entries.isEmpty()) {
            val empty = TextView(this).apply {
                text = "لا توجد رشفات مسجلة بعد"
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                setTextColor(getColorCompat(R.color.text_secondary))
                gravity = Gravity.RIGHT
                // Padding values here are raw pixels, not dp.
                setPadding(0, 8, 0, 0)
            }
            layoutLastSips.addView(empty)
            return
        }

        // Entries are stored as "timeMillis,amountMl"; malformed times are skipped
        entries.take(5).forEach { entry ->
            val timeMillis = entry.substringBefore(",").toLongOrNull() ?: return@forEach
            val amountMl = entry.substringAfter(",", "0").toIntOrNull() ?: 0

            val row = TextView(this).apply {
                text = "${formatTime(timeMillis)} - $amountMl مل"
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                setTextColor(getColorCompat(R.color.text_secondary))
                gravity = Gravity.RIGHT
                setPadding(0, 8, 0, 0)
            }

            layoutLastSips.addView(row)
        }
    }

    /**
     * Returns true only after all fields are valid and saved. Fields are checked in order (weight,
     * age, sleep time, sip size), and the first invalid one shows a toast and returns false with
     * nothing stored.
     */
    private fun saveSettingsFromForm(): Boolean {
        // A decimal point is accepted, so 70.5 parses, while 70,5 fails and is rejected as an
        // invalid weight.
        val weight = edtWeight.text.toString().trim().toDoubleOrNull()
        val age = edtAge.text.toString().trim().toIntOrNull()
        val sleepText = edtSleepTime.text.toString().trim()
        val sipSize = edtSipSize.text.toString().trim().toIntOrNull()

        if (weight == null || weight <= 0) {
            Toast.makeText(this, "أدخل الوزن بشكل صحيح", Toast.LENGTH_SHORT).show()
            return false
        }

        if (age == null || age <= 0) {
            Toast.makeText(this, "أدخل العمر بشكل صحيح", Toast.LENGTH_SHORT).show()
            return false
        }

        // Exactly one colon is required: 23:30 and 7:5 pass, while 23:30:00 or 2330 fail. Spaces
        // around a part make that part unparseable.
        val sleepParts = sleepText.split(":")
        if (sleepParts.size != 2) {
            Toast.makeText(this, "وقت النوم يجب أن يكون مثل 23:30", Toast.LENGTH_SHORT).show()
            return false
        }

        val sleepHour = sleepParts[0].toIntOrNull()
        val sleepMinute = sleepParts[1].toIntOrNull()

        if (sleepHour == null || sleepMinute == null || sleepHour !in 0..23 || sleepMinute !in 0..59) {
            Toast.makeText(this, "وقت النوم غير صحيح", Toast.LENGTH_SHORT).show()
            return false
        }

        if (sipSize == null || sipSize <= 0) {
            Toast.makeText(this, "أدخل حجم الرشفة بشكل صحيح", Toast.LENGTH_SHORT).show()
            return false
        }

        // The estimate is computed here only to decide on the warning below; the goal actually
        // used is recomputed when a day starts.
        val estimate = WaterCalculator.calculateDailyGoalMl(
            weightKg = weight,
            activityLevel = spinnerActivity.selectedItemPosition,
            weatherLevel = spinnerWeather.selectedItemPosition
        )

        prefs.saveSettings(
            weightKg = weight,
            age = age,
            sleepHour = sleepHour,
            sleepMinute = sleepMinute,
            sipSizeMl = sipSize,
            activityLevel = spinnerActivity.selectedItemPosition,
            weatherLevel = spinnerWeather.selectedItemPosition,
            remindersEnabled = switchReminders.isChecked
        )

        if (estimate.isAboveDefaultLimit) {
            Toast.makeText(
                this,
                "الهدف يتجاوز 4000 مل. هذا تقدير عام وليس نصيحة طبية.",
                Toast.LENGTH_LONG
            ).show()
        }

        return true
    }

    /**
     * The current moment becomes the wake time, so the day begins at the tap and not at midnight.
     */
    private fun startHydrationDay() {
        val wakeTime = System.currentTimeMillis()
        val sleepTime = calculateSleepTimeMillis(wakeTime)

        val estimate = WaterCalculator.calculateDailyGoalMl(
            weightKg = prefs.getWeightKg(),
            activityLevel = prefs.getActivityLevel(),
            weatherLevel = prefs.getWeatherLevel()
        )

        val sipSize = prefs.getSipSizeMl().coerceAtLeast(1)

        // Rounded up so the sips cover the whole goal: 2500 ml with 200 ml sips gives ceil(12.5) =
        // 13 sips.
        val totalSips = ceil(estimate.goalMl.toDouble() / sipSize.toDouble())
            .toInt()
            .coerceAtLeast(1)

        // Sips are spread evenly between waking and sleep, over at least one hour
        val activeDuration = (sleepTime - wakeTime).coerceAtLeast(60 * 60 * 1000L)
        // Example: waking at 07:00 with sleep at 23:00 gives 57,600,000 ms over 13 sips, an
        // interval of about 73.8 minutes, and the first sip falls one interval after waking.
        val interval = activeDuration / totalSips
        val nextSipTime = wakeTime + interval

        prefs.startDay(
            wakeTime = wakeTime,
            sleepTime = sleepTime,
            dailyGoalMl = estimate.goalMl,
            totalSips = totalSips,
            nextSipTime = nextSipTime
        )

        if (estimate.isAboveDefaultLimit) {
            Toast.makeText(
                this,
                "تنبيه: هدفك تقديري ويتجاوز 4000 مل. استشر الطبيب عند وجود أمراض كلى أو قلب أو استخدام مدرات بول.",
                Toast.LENGTH_LONG
            ).show()
        }

        scheduleOrCancelReminder()
        render()
        WaterWidgetProvider.updateAll(this)
    }

    /**
     * Ignored until a day is started. The next time is computed before prefs.addWater because it
     * adds amountMl to the consumed total still stored.
     */
    private fun addWater(amountMl: Int) {
        if (!prefs.isDayStarted()) return

        val nextSipTime = calculateNextSipTimeAfterAdding(amountMl)

        prefs.addWater(
            amountMl = amountMl,
            nextSipTime = nextSipTime
        )

        scheduleOrCancelReminder()
        render()
        WaterWidgetProvider.updateAll(this)
    }

    /**
     * Counts sips by millilitres, rounding a partial sip up. With 400 ml consumed, a 250 ml drink
     * and 200 ml sips, 650 / 200 = 3.25 becomes 4 completed sips, so the next sip is planned five
     * intervals after waking.
     */
    private fun calculateNextSipTimeAfterAdding(amountMl: Int): Long {
        val consumedAfter = prefs.getConsumedMl() + amountMl
        val sipSize = prefs.getSipSizeMl().coerceAtLeast(1)
        val completedAfter = ceil(consumedAfter.toDouble() / sipSize.toDouble()).toInt()

        return calculateNextSipTimeForCompleted(completedAfter)
    }

    /**
     * Called before undoLastSip, so the newest entry's amount, which the undo takes off, is taken
     * off the stored total here first.
     */
    private fun calculateNextSipTimeAfterProgress(): Long {
        // Example: 650 ml consumed, a newest entry of 250 ml and 200 ml sips leave 400 ml, which
        // is 2 sips, so the next time is three intervals after waking.
        val sipSize = prefs.getSipSizeMl().coerceAtLeast(1)
        val undoneMl = prefs.getLastSipEntries().firstOrNull()?.substringAfter(",", "0")?.toIntOrNull() ?: 0
        val consumed = (prefs.getConsumedMl() - undoneMl).coerceAtLeast(0)
        val completed = if (consumed == 0) {
            0
        } else {
            ceil(consumed.toDouble() / sipSize.toDouble()).toInt()
        }

        return calculateNextSipTimeForCompleted(completed)
    }

    /**
     * Returns the planned time of sip number completed + 1 on the even schedule between the stored
     * wake and sleep times, recomputing the interval exactly as startHydrationDay does.
     */
    private fun calculateNextSipTimeForCompleted(completed: Int): Long {
        val wakeTime = prefs.getWakeTime()
        val sleepTime = prefs.getSleepTime()
        val total = prefs.getTotalSips().coerceAtLeast(1)

        val activeDuration = (sleepTime - wakeTime).coerceAtLeast(60 * 60 * 1000L)
        val interval = activeDuration / total

        // Once completed reaches the total, this lands one interval after the sleep time.
        val plannedNext = wakeTime + interval * (completed + 1)

        // A planned time already in the past is pushed forward by at least a minute
        return if (plannedNext <= System.currentTimeMillis()) {
            // Example: with a 73.8-minute interval and a planned 13:09 that has passed at 14:00,
            // the result is 14:00 plus 73.8 minutes. A zero interval still yields one minute from
            // now.
            System.currentTimeMillis() + interval.coerceAtLeast(60_000L)
        } else {
            plannedNext
        }
    }

    /**
     * Must run after prefs is updated, since it reads the stored next time and the stored sip
     * counts. It cancels when no day is running, reminders are off, or all sips are done, and
     * otherwise schedules the stored next time.
     */
    private fun scheduleOrCancelReminder() {
        if (!prefs.isDayStarted() || !prefs.isRemindersEnabled()) {
            ReminderScheduler.cancel(this)
        } else {
            if (prefs.getCompletedSips() >= prefs.getTotalSips()) {
                ReminderScheduler.cancel(this)
            } else {
                ReminderScheduler.schedule(this, prefs.getNextSipTime())
            }
        }
    }

    /**
     * Returns the next occurrence of the configured sleep time after the wake moment. Waking at
     * 07:00 with sleep at 23:30 gives 23:30 the same day. Waking at 01:00 with sleep at 00:30
     * gives 00:30 the next day.
     */
    private fun calculateSleepTimeMillis(wakeTimeMillis: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = wakeTimeMillis

        calendar.set(Calendar.HOUR_OF_DAY, prefs.getSleepHour())
        calendar.set(Calendar.MINUTE, prefs.getSleepMinute())
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        // A sleep time equal to the wake minute also rolls to the next day, so the window is never
        // zero or negative here.
        if (calendar.timeInMillis <= wakeTimeMillis) {
            calendar.add(Calendar.DAY_OF_YEAR, 1)
        }

        return calendar.timeInMillis
    }

    /**
     * Builds the dialog content in code instead of from a layout resource.
     */
    private fun showInfoDialog() {
        val box = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(40, 36, 40, 36)
            setBackgroundResource(R.drawable.dialog_background)
        }

        val title = TextView(this).apply {
            text = "عن التطبيق"
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(getColorCompat(R.color.text_primary))
            gravity = Gravity.RIGHT
        }

        val message = TextView(this).apply {
            text = """
رشفات يساعدك على تنظيم شرب الماء حسب بداية يومك الفعلية، لا حسب منتصف الليل.

المميزات:
• حساب هدف الماء اليومي تقديريًا.
• توزيع الرشفات حتى وقت النوم.
• تذكير بموعد الرشفة.
• ودجت يعرض تقدمك ويتيح الإضافة أو التراجع.
• يعمل بدون إنترنت.

برمجة: سامي الراشد

تنبيه:
الهدف تقديري وليس نصيحة طبية. استشر الطبيب عند وجود أمراض كلى أو قلب أو استخدام مدرات بول.
            """.trimIndent()
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setLineSpacing(4f, 1.08f)
            setTextColor(getColorCompat(R.color.text_primary))
            gravity = Gravity.RIGHT
            setPadding(0, 20, 0, 0)
        }

        val close = Button(this).apply {
            text = "إغلاق"
            setTextColor(getColorCompat(R.color.card_white))
            setBackgroundResource(R.drawable.button_primary)
        }

        box.addView(title)
        box.addView(message)
        box.addView(close)

        val dialog = AlertDialog.Builder(this)
            .setView(box)
            .create()

        // The listener is attached after create() because it needs the dialog reference.
        close.setOnClickListener { dialog.dismiss() }

        // A transparent window lets the rounded dialog_background drawable of the box show instead
        // of the default dialog frame.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
    }

    /**
     * The runtime notification permission exists only from API 33, so older versions skip the
     * check entirely.
     */
    private fun requestNotificationPermissionIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) ==
                    android.content.pm.PackageManager.PERMISSION_GRANTED

            if (!granted) {
                requestPermissions(
                    arrayOf(android.Manifest.permission.POST_NOTIFICATIONS),
                    9001
                )
            }
        }
    }

    private fun formatTime(timeMillis: Long): String {
        // Non-positive times, such as a next-sip time that was never set, print as a dash.
        if (timeMillis <= 0L) return "-"
        // A 12-hour clock with an Arabic-locale AM/PM marker.
        return SimpleDateFormat("hh:mm a", Locale("ar")).format(Date(timeMillis))
    }

    /**
     * Values from 1000 up are shown in litres with one decimal (2500 becomes 2.5 litres), and
     * smaller values stay in ml (999 ml).
     */
    private fun formatMlAsLiters(ml: Int): String {
        return if (ml >= 1000) {
            val liters = ml.toDouble() / 1000.0
            String.format(Locale.US, "%.1f لتر", liters)
        } else {
            "$ml مل"
        }
    }

    /**
     * Whole numbers drop the decimal part: 70.0 becomes 70, while 70.5 stays 70.5.
     */
    private fun cleanNumber(value: Double): String {
        return if (value % 1.0 == 0.0) value.toInt().toString() else value.toString()
    }

    /**
     * Calls Activity.getColor directly with the activity's theme.
     */
    private fun getColorCompat(colorRes: Int): Int {
        return getColor(colorRes)
    }
}
