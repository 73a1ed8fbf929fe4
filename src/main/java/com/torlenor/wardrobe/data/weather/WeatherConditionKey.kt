/*
 * Maps a weather icon code and a condition text to one of eight condition keys, each with a stored
 * string. resolve reads the numeric code first and falls back to matching text when the code is
 * missing or unknown. stableValue turns the resolved key into its stored string and gives null for
 * OTHER. Text matching accepts either a key's own stored string or Chinese and English keywords.
 */
package com.torlenor.wardrobe.data.weather

import java.util.Locale

/**
 * A stored value passed back as condition text matches its own key exactly, so it maps back to the
 * same key.
 */
enum class WeatherConditionKey(val storedValue: String) {
    SUNNY("weather.sunny"),
    CLOUDY("weather.cloudy"),
    OVERCAST("weather.overcast"),
    RAIN("weather.rain"),
    SNOW("weather.snow"),
    WIND("weather.wind"),
    STORM("weather.storm"),
    OTHER("weather.other");

    companion object {
        fun resolve(symbolName: String?, condition: String?): WeatherConditionKey {
            // Numeric weather icon codes take precedence; unknown codes fall back to the condition text.
            val symbol = symbolName?.trim()?.toIntOrNull()
            // A blank or non-numeric symbol such as "12a" gives null and goes straight to text
            // matching.
            if (symbol != null) {
                // Branches run in order, so 302 hits STORM before the wider 300..399 RAIN range,
                // while 305 becomes RAIN. Codes such as 200 or 600 reach else and use the text.
                return when (symbol) {
                    100, 150 -> SUNNY
                    in 101..103, in 151..153 -> CLOUDY
                    104, 154 -> OVERCAST
                    in 302..304, in 312..313 -> STORM
                    in 300..399 -> RAIN
                    in 400..499 -> SNOW
                    in 500..515 -> OVERCAST
                    in 900..999 -> OTHER
                    else -> resolveByText(condition)
                }
            }
            return resolveByText(condition)
        }

        fun stableValue(symbolName: String?, condition: String?): String? {
            // An icon code of 999 resolves to OTHER, so the result is null.
            return resolve(symbolName, condition).takeUnless { it == OTHER }?.storedValue
        }

        private fun resolveByText(condition: String?): WeatherConditionKey {
            val text = condition.orEmpty().lowercase(Locale.ROOT)
            // The first matching branch wins, so "sunny with clouds" is SUNNY because "sun" is
            // checked before "cloud".
            return when {
                text == SUNNY.storedValue ||
                    text.contains("晴") ||
                    text.contains("sun") ||
                    text.contains("clear") -> SUNNY
                text == CLOUDY.storedValue ||
                    text.contains("多云") ||
                    text.contains("多雲") ||
                    text.contains("cloud") ||
                    text.contains("partly") -> CLOUDY
                text == OVERCAST.storedValue ||
                    text.contains("阴") ||
                    text.contains("陰") ||
                    text.contains("overcast") ||
                    text.contains("雾") ||
                    text.contains("霧") ||
                    text.contains("霾") ||
                    text.contains("沙") ||
                    text.contains("haze") ||
                    text.contains("fog") ||
                    text.contains("smoke") -> OVERCAST
                // This is checked before RAIN, so "thunder showers" becomes STORM.
                text == STORM.storedValue ||
                    text.contains("雷") ||
                    text.contains("thunder") ||
                    text.contains("storm") -> STORM
                text == RAIN.storedValue ||
                    text.contains("雨") ||
                    text.contains("rain") ||
                    text.contains("showers") ||
                    text.contains("drizzle") -> RAIN
                text == SNOW.storedValue ||
                    text.contains("雪") ||
                    text.contains("snow") ||
                    text.contains("sleet") -> SNOW
                // WIND is checked last, so "windy rain" becomes RAIN.
                text == WIND.storedValue ||
                    text.contains("风") ||
                    text.contains("風") ||
                    text.contains("wind") ||
                    text.contains("breeze") ||
                    text.contains("gale") -> WIND
                else -> OTHER
            }
        }
    }
}
