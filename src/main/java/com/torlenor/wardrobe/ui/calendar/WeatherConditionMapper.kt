/*
 * Turns weather symbol and condition strings into what the calendar shows: a localized name, an
 * icon drawable, a temperature range text, and the list of conditions a user can pick by hand.
 * Each lookup first resolves the inputs to a WeatherConditionKey and then maps that key with an
 * exhaustive when expression. Adding a key therefore forces every mapping here to handle it. The
 * object holds no mutable state.
 */
package com.torlenor.wardrobe.ui.calendar

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.WeatherInfoModel
import com.torlenor.wardrobe.data.weather.WeatherConditionKey
import kotlin.math.roundToInt

object WeatherConditionMapper {

    /**
     * Pairs the stored key string with its localized label for one entry in the manual picker.
     */
    data class ManualCondition(
        val key: String,
        val label: String
    )

    /**
     * STORM and OTHER are not offered, so a manual choice is always one of these six keys.
     */
    private val MANUAL_CONDITIONS = listOf(
        WeatherConditionKey.SUNNY,
        WeatherConditionKey.CLOUDY,
        WeatherConditionKey.OVERCAST,
        WeatherConditionKey.RAIN,
        WeatherConditionKey.SNOW,
        WeatherConditionKey.WIND
    )

    fun manualConditions(context: Context): List<ManualCondition> {
        return MANUAL_CONDITIONS.map { key ->
            ManualCondition(key.storedValue, context.getString(stringRes(key)))
        }
    }

    /**
     * An unrecognized condition shows its raw text instead of the not-set label. If condition is
     * also null, the result is an empty string.
     */
    fun localizedName(context: Context, symbolName: String?, condition: String?): String {
        val key = WeatherConditionKey.resolve(symbolName, condition)
        return if (key == WeatherConditionKey.OTHER) condition.orEmpty() else context.getString(stringRes(key))
    }

    /**
     * Falls back to the raw condition when no stable key value is found. The result is null only
     * when both that lookup and condition give null.
     */
    fun stableValue(symbolName: String?, condition: String?): String? {
        return WeatherConditionKey.stableValue(symbolName, condition) ?: condition
    }

    /**
     * Returns null when the model has no temperature. Otherwise both ends are rounded and passed
     * low first to the format string: low 12.6 and high 21.4 become "13°" and "21°".
     */
    fun temperatureRange(context: Context, weather: WeatherInfoModel): String? {
        if (!weather.hasTemperature) return null
        return context.getString(
            R.string.behavior_weather_temperature_range_format,
            "${weather.lowTemp.roundToInt()}°",
            "${weather.highTemp.roundToInt()}°"
        )
    }

    fun iconRes(symbolName: String?, condition: String?): Int {
        return when (WeatherConditionKey.resolve(symbolName, condition)) {
            WeatherConditionKey.SUNNY -> R.drawable.ic_weather_sunny
            WeatherConditionKey.CLOUDY -> R.drawable.ic_weather_cloudy
            WeatherConditionKey.OVERCAST -> R.drawable.ic_weather_overcast
            WeatherConditionKey.RAIN -> R.drawable.ic_weather_rain
            WeatherConditionKey.SNOW -> R.drawable.ic_weather_snow
            WeatherConditionKey.WIND -> R.drawable.ic_weather_wind
            WeatherConditionKey.STORM -> R.drawable.ic_weather_storm
            WeatherConditionKey.OTHER -> R.drawable.ic_weather_thermometer
        }
    }

    /**
     * Resolves from the condition alone, with the symbol passed as null, and returns a fixed
     * symbol string for each key; OTHER yields null.
     */
    fun defaultSymbolForCondition(condition: String?): String? {
        return when (WeatherConditionKey.resolve(null, condition)) {
            WeatherConditionKey.SUNNY -> "100"
            WeatherConditionKey.CLOUDY -> "101"
            WeatherConditionKey.OVERCAST -> "104"
            WeatherConditionKey.RAIN -> "300"
            WeatherConditionKey.SNOW -> "400"
            WeatherConditionKey.WIND -> "503"
            WeatherConditionKey.STORM -> "302"
            WeatherConditionKey.OTHER -> null
        }
    }

    private fun stringRes(key: WeatherConditionKey): Int {
        return when (key) {
            WeatherConditionKey.SUNNY -> R.string.behavior_weather_sunny
            WeatherConditionKey.CLOUDY -> R.string.behavior_weather_cloudy
            WeatherConditionKey.OVERCAST -> R.string.behavior_weather_overcast
            WeatherConditionKey.RAIN -> R.string.behavior_weather_rain
            WeatherConditionKey.SNOW -> R.string.behavior_weather_snow
            WeatherConditionKey.WIND -> R.string.behavior_weather_wind
            WeatherConditionKey.STORM -> R.string.behavior_weather_storm
            WeatherConditionKey.OTHER -> R.string.behavior_not_set
        }
    }
}
