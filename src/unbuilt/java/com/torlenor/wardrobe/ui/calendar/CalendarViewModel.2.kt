package com.torlenor.wardrobe.ui.calendar

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.WeatherInfoModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.FetchedWeatherResult
import com.torlenor.wardrobe.data.repository.WeatherRepository
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.Logger
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

class CalendarViewModel(
    private val context: Context,
    private val weatherRepository: WeatherRepository
) : ViewModel() {

    // region UI 状态流 (UI State Flows)

    // 当前选中的日期，是日历交互的核心
    private val _selectedDate = MutableLiveData<LocalDate>()

    // 选中日期备注文本
    private val _dateRemark = MutableLiveData<String>()

    // 内存天气缓存，按日期键存放应用内当前可用的天气信息
    private val weatherInfoCache: MutableMap<String, WeatherInfoModel> = mutableMapOf()

    // 选中日期的衣橱数据
    private val _wardrobeData = MutableLiveData<List<CalendarItemData>>()

    // endregion

    fun saveWeatherWithForecasts(
        weather: WeatherInfoModel,
        forecastWeather: List<WeatherInfoModel>,
        callback: (Boolean, String?) -> Unit
    ) {
        viewModelScope.launch {
            val result = weatherRepository.saveWeatherWithForecasts(weather, forecastWeather)
            if (result is DataResult.Success) {
                // Caches the copies returned by the repository rather than the arguments, then
                // refreshes the selected weather so the view reads the updated cache.
                cacheWeather(result.data.selectedWeather)
                result.data.forecastWeather.forEach { cacheWeather(it) }
                refreshSelectedWeather()
                callback(true, null)
            } else if (result is DataResult.Error) {
                callback(false, localizedString(context, R.string.core_remaining_save_failed))
            } else if (result == DataResult.Loading) {
            }
        }
    }

    fun loadBatchPickerDates(anchorMonth: YearMonth, callback: (Set<String>) -> Unit) {
        viewModelScope.launch {
            val latest = loadOutfitRecordDates()?.toLatestArchiveDate()
            val anchorDate = anchorMonth.atDay(1)
            val usedDates = mutableSetOf<String>()
            // Scans at most seven months from the anchor month, stopping early once a month lies
            // after the month of the latest archived record.
            for (month in 0 until 7) {
                val targetMonth = YearMonth.from(anchorDate.plusMonths(month.toLong()))
                // A null latest date never stops the loop, so all seven months are scanned.
                if (latest != null && YearMonth.from(latest).isBefore(targetMonth)) {
                    break
                }
                val records = outfitRecordDatabase.getCalendarRecordDatesByMonthId(
                    ownerUserId = LoggedInAccountStore.currentAccountIdOrThrow(context),
                    startDate = targetMonth.atDay(1).toString(),
                    endDate = targetMonth.atEndOfMonth().toString()
                )
                    .mapNotNull { date -> runCatching { LocalDate.parse(date) }.getOrNull() }
                usedDates += buildMonthGridDates(targetMonth)
                    .filter { gridDate -> gridDate.dayOfMonth !in 1..5 }
                    .map { date -> date.toString() }
                records.forEach { date ->
                    if (date.dayOfMonth in 1..5) {
                        usedDates += date.toString()
                    }
                }
            }
            callback(usedDates)
        }
    }

    fun deleteWeather(dateString: String, callback: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            val result = weatherRepository.deleteWeatherByDate(dateString)
            if (result is DataResult.Success) {
                // The cache entry is dropped only after the repository delete succeeds; on error
                // the cache keeps the old value.
                weatherInfoCache.remove(dateString)
                // The shown weather is cleared only when the deleted date is the one currently
                // selected.
                if (isSelectedDate(dateString)) {
                    updateSelectedWeather(null)
                }
                callback(true, null)
            } else if (result is DataResult.Error) {
                callback(false, localizedString(context, R.string.core_remaining_delete_failed))
            } else if (result == DataResult.Loading) {
            }
        }
    }

    fun fetchWeatherForDate(dateString: String, callback: (FetchedWeatherResult?, String?) -> Unit) {
        viewModelScope.launch {
            val result = weatherRepository.fetchCurrentLocationWeather(dateString)
            if (result is DataResult.Success) {
                callback(result.data, null)
            } else if (result is DataResult.Error) {
                callback(null, localizedString(context, R.string.behavior_weather_fetch_failed))
            } else if (result is DataResult.Loading) {
            }
        }
    }

    private fun cacheWeather(weather: WeatherInfoModel) {
        // A weather entry with a null or blank date is not cached at all.
        val dateKey = weather.date?.takeIf(String::isNotBlank) ?: return
        // Removes any entry with the same date under a different key before storing, so each date
        // appears in the cache at most once.
        weatherInfoCache.entries.removeAll { cachedWeather ->
            cachedWeather.value.date == weather.date &&
                    cachedWeather.key != dateKey
        }
        weatherInfoCache[dateKey] = weather
    }

    fun hasSelectedDateBatchContent(): Boolean {
        // Counts as having content when the selected date has wardrobe items or a non-blank
        // remark.
        return _wardrobeData.value.orEmpty().isNotEmpty() ||
                !_dateRemark.value.isNullOrBlank()
    }

    fun getSelectedDateWearPhotoCount(): Int {
        // With no selected date the count is zero.
        return getDataForDate(_selectedDate.value ?: return 0)
            .count { it.isWearPhoto }
    }

    fun copySelectedDateTo(targetDates: List<String>, callback: (Boolean, String?) -> Unit) {
        val sourceDate = _selectedDate.value
        val sourceDateText = sourceDate?.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
            ?.takeIf(String::isNotBlank)
        if (sourceDateText == null) {
            callback(false, localizedString(context, R.string.core_remaining_no_date_selected))
            return
        }
        // Blank targets and the source date itself are removed, and duplicates collapse, so
        // copying a date onto itself is never attempted.
        val uniqueTargetDates = targetDates
            .filter { it.isNotBlank() && it != sourceDateText }
            .distinct()
        // Fails before launching any work when nothing remains to copy to.
        if (uniqueTargetDates.isEmpty()) {
            callback(false, localizedString(context, R.string.core_remaining_select_target_date))
            return
        }

        viewModelScope.launch {
            try {
                val result = copyDateContent(sourceDateText, uniqueTargetDates)
                // Affected dates are refreshed even when no target changed, before the callback
                // reports the outcome.
                refreshDatesState(result.affectedDates)
                // Zero changed targets means every target already held the same content, which is
                // reported as a failure.
                if (result.changedTargetCount > 0) {
                    callback(true, localizedString(context, R.string.core_remaining_copy_completed))
                } else {
                    callback(false, localizedString(context, R.string.core_remaining_duplicate_content_on_selected_date))
                }
            } catch (e: Exception) {
                Logger.e("CalendarViewModel", "复制日历内容失败", e)
                callback(false, localizedString(context, R.string.core_remaining_copy_failed))
            }
        }
    }

}
