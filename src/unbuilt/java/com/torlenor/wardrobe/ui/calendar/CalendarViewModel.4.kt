package com.torlenor.wardrobe.ui.calendar

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.data.model.WeatherInfoModel
import com.torlenor.wardrobe.data.repository.CalendarDateExtras
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.WearLogRepository
import com.torlenor.wardrobe.data.repository.WeatherRepository
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

class CalendarViewModel : ViewModel() {
    private val wearLogRepository = WearLogRepository()
    private val weatherRepository = WeatherRepository()

    private val _selectedDate = MutableLiveData<LocalDate>(LocalDate.now())

    private val _selectedWeather = MutableLiveData<WeatherInfoModel?>()

    private val _dateRemark = MutableLiveData<String?>()

    private val _wardrobeData = MutableLiveData<List<CalendarItemData>>()

    /**
     * Per-date caches below are all keyed by the "yyyy-MM-dd" string and are plain unsynchronized
     * collections, touched only from viewModelScope coroutines.
     */
    private val hasDataCache = mutableMapOf<String, Boolean>()

    private val wearLogDateCache = mutableSetOf<String>()
    private val remarkDateCache = mutableSetOf<String>()

    private val weatherInfoCache = mutableMapOf<String, WeatherInfoModel>()

    private val dateDataCache = mutableMapOf<String, List<CalendarItemData>>()

    private val dateExtrasCache = mutableMapOf<String, CalendarDateExtras>()

    private fun loadDataForDate(date: LocalDate) {
        // Dates are keyed as "yyyy-MM-dd" strings, e.g. 2024-03-05 becomes "2024-03-05"; every
        // cache uses this same key format.
        val dateString = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))

        viewModelScope.launch {
            try {
                // Any non-Success result (error or loading) leaves every cache and the visible
                // state unchanged.
                when (val wearLogResult = wearLogRepository.getCalendarDataForDate(dateString)) {
                    is DataResult.Success -> {
                        val buildResult = buildCalendarItemsForDate(dateString, wearLogResult.data)
                        dateDataCache[dateString] = buildResult.items
                        // A date counts as having data when it has wear logs or a remark, so a
                        // remark-only day still reports true even though its wear-log list is
                        // empty.
                        hasDataCache[dateString] = wearLogResult.data.isNotEmpty() || buildResult.extras.remarkText != null
                        dateExtrasCache[dateString] = buildResult.extras
                        // wearLogDateCache and remarkDateCache are kept as exact mirrors of the
                        // latest load: entries are removed as well as added, so a date whose logs
                        // or remark were deleted stops being marked.
                        if (wearLogResult.data.isNotEmpty()) {
                            wearLogDateCache.add(dateString)
                        } else {
                            wearLogDateCache.remove(dateString)
                        }
                        if (buildResult.extras.remarkText != null) {
                            remarkDateCache.add(dateString)
                        } else {
                            remarkDateCache.remove(dateString)
                        }

                        // Comparing against the selection at completion time, not launch time,
                        // means a late result for a date the user has left only fills the caches
                        // and never overwrites what is shown.
                        if (date == _selectedDate.value) {
                            _wardrobeData.value = buildResult.items

                            _dateRemark.value = buildResult.extras.remarkText
                        }
                    }
                    else -> {
                    }
                }
            } catch (e: Exception) {
                com.torlenor.wardrobe.utils.Logger.e("CalendarViewModel", "加载日期数据失败：$dateString", e)
                // On failure the date is cached as empty rather than left absent, so later lookups
                // treat it as having no data instead of unknown; the extras entry is dropped
                // entirely.
                hasDataCache[dateString] = false
                dateDataCache[dateString] = emptyList()
                dateExtrasCache.remove(dateString)
                wearLogDateCache.remove(dateString)
                remarkDateCache.remove(dateString)
                if (date == _selectedDate.value) {
                    _wardrobeData.value = emptyList()
                    _dateRemark.value = null
                }
            }
        }
    }

    private fun loadWeatherForDate(date: LocalDate) {
        val dateString = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        
        viewModelScope.launch {
            when (val result = weatherRepository.getWeatherByDate(dateString)) {
                is DataResult.Success -> {
                    // A null weather result evicts the cached entry instead of storing null, so
                    // the cache only ever holds real WeatherInfoModel values.
                    if (result.data == null) {
                        weatherInfoCache.remove(dateString)
                    } else {
                        weatherInfoCache[dateString] = result.data
                    }

                    if (date == _selectedDate.value) {
                        updateSelectedWeather(result.data)
                    }
                }
                is DataResult.Error -> {
                    com.torlenor.wardrobe.utils.Logger.w("CalendarViewModel", "加载天气信息失败：$dateString", result.exception)
                    if (date == _selectedDate.value) {
                        updateSelectedWeather(null)
                    }
                }
                DataResult.Loading -> Unit
            }
        }
    }

    private fun updateSelectedWeather(weather: WeatherInfoModel?) {
        _selectedWeather.value = weather
    }

    /**
     * Unlike loadWeatherForDate this runs in the caller's coroutine and updates the selected
     * weather unconditionally, since it always targets the current selection; it returns without
     * work when no date is selected.
     */
    private suspend fun refreshSelectedWeather() {
        val date = _selectedDate.value ?: return
        val dateString = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        when (val result = weatherRepository.getWeatherByDate(dateString)) {
            is DataResult.Success -> {
                if (result.data == null) {
                    weatherInfoCache.remove(dateString)
                } else {
                    weatherInfoCache[dateString] = result.data
                }
                updateSelectedWeather(result.data)
            }
            is DataResult.Error -> {
                com.torlenor.wardrobe.utils.Logger.w(
                    "CalendarViewModel",
                    "刷新天气信息失败：$dateString",
                    result.exception
                )
                updateSelectedWeather(null)
            }
            DataResult.Loading -> Unit
        }
    }

    private fun isSelectedDate(dateString: String): Boolean {
        val selectedDate = _selectedDate.value
        return selectedDate?.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) == dateString
    }

    /**
     * Same cache and state updates as loadDataForDate, but suspends until they finish, so callers
     * can rely on the caches being filled when it returns. LiveData values are set directly, so it
     * must be called on the main thread.
     */
    suspend fun loadDataForDateSync(date: LocalDate) {
        val dateString = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))

        try {
            when (val wearLogResult = wearLogRepository.getCalendarDataForDate(dateString)) {
                is DataResult.Success -> {
                    val buildResult = buildCalendarItemsForDate(dateString, wearLogResult.data)
                    dateDataCache[dateString] = buildResult.items
                    hasDataCache[dateString] = wearLogResult.data.isNotEmpty() || buildResult.extras.remarkText != null
                    dateExtrasCache[dateString] = buildResult.extras
                    if (wearLogResult.data.isNotEmpty()) {
                        wearLogDateCache.add(dateString)
                    } else {
                        wearLogDateCache.remove(dateString)
                    }
                    if (buildResult.extras.remarkText != null) {
                        remarkDateCache.add(dateString)
                    } else {
                        remarkDateCache.remove(dateString)
                    }

                    if (date == _selectedDate.value) {
                        _wardrobeData.value = buildResult.items

                        _dateRemark.value = buildResult.extras.remarkText
                    }
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            com.torlenor.wardrobe.utils.Logger.e("CalendarViewModel", "同步加载日期数据失败：$dateString", e)
            hasDataCache[dateString] = false
            dateDataCache[dateString] = emptyList()
            dateExtrasCache.remove(dateString)
            wearLogDateCache.remove(dateString)
            remarkDateCache.remove(dateString)
            if (date == _selectedDate.value) {
                _wardrobeData.value = emptyList()
                _dateRemark.value = null
            }
        }
    }

    /**
     * The callback is passed through to preloadCalendarDataSuspend; work is cancelled with
     * viewModelScope when the ViewModel is cleared.
     */
    fun preloadCalendarData(startDate: LocalDate, endDate: LocalDate, callback: (() -> Unit)? = null) {
        viewModelScope.launch {
            preloadCalendarDataSuspend(
                startDate = startDate,
                endDate = endDate,
                viewModel = this@CalendarViewModel,
                callback = callback
            )
        }
    }

    fun preloadMonthImageData(yearMonth: YearMonth, callback: (() -> Unit)? = null) {
        viewModelScope.launch {
            preloadMonthImageDataSuspend(
                yearMonth = yearMonth,
                viewModel = this@CalendarViewModel,
                callback = callback
            )
        }
    }
}
