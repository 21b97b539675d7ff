/*
 * Turns body weight, activity and weather into a daily water goal: 35 ml per kg plus fixed extras,
 * rounded up, with a floor of 1500 ml. For example, 70 kg at medium activity in normal weather
 * gives 2450 + 350 + 150 = 2950 ml. Unknown levels add nothing, and the result is flagged when the
 * goal exceeds 4000 ml.
 */
package com.dorvonor.app

import kotlin.math.ceil

object WaterCalculator {
    const val ACTIVITY_LOW = 0
    const val ACTIVITY_MEDIUM = 1
    const val ACTIVITY_HIGH = 2

    const val WEATHER_COLD = 0
    const val WEATHER_NORMAL = 1
    const val WEATHER_HOT = 2
    const val WEATHER_VERY_HOT = 3

    data class Result(
        val goalMl: Int,
        val isAboveDefaultLimit: Boolean
    )

    fun calculateDailyGoalMl(weightKg: Double, activityLevel: Int, weatherLevel: Int): Result {
        val base = weightKg * 35.0
        val activityExtra = when (activityLevel) {
            ACTIVITY_LOW -> 0
            ACTIVITY_MEDIUM -> 350
            ACTIVITY_HIGH -> 700
            else -> 0
        }
        val weatherExtra = when (weatherLevel) {
            WEATHER_COLD -> 0
            WEATHER_NORMAL -> 150
            WEATHER_HOT -> 400
            WEATHER_VERY_HOT -> 700
            else -> 0
        }

        val raw = base + activityExtra + weatherExtra
        val rounded = ceil(raw).toInt().coerceAtLeast(1500)
        return Result(rounded, rounded > 4000)
    }
}
