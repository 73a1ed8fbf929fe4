package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.WeatherInfoModel

/** The rows stored for the selected day and for the forecast days that were saved with it. */
data class WeatherSaveResult(
    val currentDaySaved: WeatherInfoModel,
    val savedForecast: List<WeatherInfoModel>
) {
    /**
     * Both names return the same constructor values, so the two pairs never differ.
     */
    val selectedWeather: WeatherInfoModel get() = currentDaySaved
    val forecastWeather: List<WeatherInfoModel> get() = savedForecast
}
