/*
 * Pairs the chosen weather with an optional forecast list, empty by default.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.WeatherInfoModel

data class FetchedWeatherResult(
    val selectedWeather: WeatherInfoModel,
    val forecastWeather: List<WeatherInfoModel> = emptyList(),
)
