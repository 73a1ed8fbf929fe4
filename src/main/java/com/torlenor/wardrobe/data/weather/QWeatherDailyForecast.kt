/*
 * Holds one forecast day's fields, all as nullable strings, temperatures included.
 */
package com.torlenor.wardrobe.data.weather

data class QWeatherDailyForecast(
    val date: String?,
    val tempMax: String?,
    val tempMin: String?,
    val iconDay: String?,
    val textDay: String?
)
