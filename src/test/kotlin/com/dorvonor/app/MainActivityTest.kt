package com.dorvonor.app

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun text(id: Int) = activity.findViewById<EditText>(id).text.toString()

    @Test
    fun opensWithStartCardAndDefaultSettings() {
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cardStart).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cardToday).visibility)
        assertEquals("70", text(R.id.edtWeight))
        assertEquals("30", text(R.id.edtAge))
        assertEquals("23:00", text(R.id.edtSleepTime))
        assertEquals("250", text(R.id.edtSipSize))
        assertEquals(WaterCalculator.ACTIVITY_MEDIUM, activity.findViewById<Spinner>(R.id.spinnerActivity).selectedItemPosition)
        assertEquals(WaterCalculator.WEATHER_NORMAL, activity.findViewById<Spinner>(R.id.spinnerWeather).selectedItemPosition)
        assertTrue(activity.findViewById<Switch>(R.id.switchReminders).isChecked)
    }
}
