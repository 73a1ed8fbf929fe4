package com.torlenor.wardrobe.data.model

import androidx.room.Entity

/**
 * 天气相关数据模型
 */

/**
 * 天气信息模型
 */
@Entity(tableName = "DB_Weather")
data class WeatherInfoModel(
    var date: String? = null,
    var highTemp: Float = 0f,
    var lowTemp: Float = 0f,
    var symbolName: String? = null,
    var condition: String? = null
) : WardrobeBaseModel() {
    /**
     * 检查是否有高低温数据
     */
    val hasTemperature: Boolean
        get() = highTemp != 0f || lowTemp != 0f
}
