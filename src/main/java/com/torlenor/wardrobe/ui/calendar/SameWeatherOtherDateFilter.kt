/*
 * A predicate for date-keyed weather map entries. It keeps entries whose weather ID equals the
 * given weather's ID but whose key differs from dateKey.
 */
package com.torlenor.wardrobe.ui.calendar

import com.torlenor.wardrobe.data.model.WeatherInfoModel

/**
 * 找出"天气与当前日期匹配且日期不同"的条目的 Lambda 过滤器。
 */
internal class SameWeatherOtherDateFilter(
    private val weather: WeatherInfoModel,
    private val dateKey: String
) : (Map.Entry<String, WeatherInfoModel>) -> Boolean {
    override fun invoke(entry: Map.Entry<String, WeatherInfoModel>): Boolean {
        val (d, w) = entry
        return w.ID == weather.ID && d != dateKey
    }
}
