/*
 * Checks the home-screen widget. Its text follows the day's progress whether water is logged from
 * the widget or from the activity. Its plus and minus buttons log or undo a sip, but only after
 * the day has been started in the app.
 */
package com.dorvonor.app

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * Creates one widget instance for the provider and layout, as a home screen would.
     */
    private val widgetId = widgets.createWidget(WaterWidgetProvider::class.java, R.layout.widget_layout)

    private fun shown(id: Int) = widgets.getViewFor(widgetId).findViewById<TextView>(id).text.toString()

    /**
     * The click is handled on the main looper, so the looper is idled before the test reads the
     * toast or the widget text.
     */
    private fun press(id: Int) {
        widgets.getViewFor(widgetId).findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun widgetShowsProgressAndItsButtonsLogAndUndo() {
        assertEquals("رشفاتك", shown(R.id.widgetTitle))
        assertEquals("ابدأ يومك", shown(R.id.widgetProgress))
        // Before the day starts, the plus button only shows a message and logs no water.
        press(R.id.btnWidgetPlus)
        assertEquals("ابدأ يومك من التطبيق أولًا", ShadowToast.getTextOfLatestToast())
        assertEquals(0, PreferencesManager(app).getConsumedMl())

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btnStartDay).performClick()
        assertEquals("0.0 من 3.0 لتر", shown(R.id.widgetProgress))
        val firstSip = PreferencesManager(app).getNextSipTime()

        press(R.id.btnWidgetPlus)
        assertEquals("تمت إضافة رشفة 💧", ShadowToast.getTextOfLatestToast())
        // 250 ml shows as 0.3 of 3.0 liters, both rounded to one decimal.
        assertEquals("0.3 من 3.0 لتر", shown(R.id.widgetProgress))
        assertEquals(250, PreferencesManager(app).getConsumedMl())
        assertFalse(shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.isEmpty())

        press(R.id.btnWidgetMinus)
        assertEquals("تم التراجع عن آخر رشفة", ShadowToast.getTextOfLatestToast())
        // Undo from the widget also brings back the first next-sip time.
        assertEquals(firstSip, PreferencesManager(app).getNextSipTime())
        assertEquals("0.0 من 3.0 لتر", shown(R.id.widgetProgress))

        // A sip logged in the activity updates the widget as well.
        activity.findViewById<View>(R.id.btnAdd500).performClick()
        assertEquals("0.5 من 3.0 لتر", shown(R.id.widgetProgress))
    }
}
