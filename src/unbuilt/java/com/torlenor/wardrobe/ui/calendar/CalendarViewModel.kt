package com.torlenor.wardrobe.ui.calendar

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.WeatherInfoModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.CalendarDateExtras
import com.torlenor.wardrobe.data.repository.CalendarExtrasRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.data.repository.MatchItemRepository
import com.torlenor.wardrobe.data.repository.WearLogRepository
import com.torlenor.wardrobe.data.repository.WeatherRepository
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class CalendarViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val wearLogRepository: WearLogRepository,
    private val itemRepository: ItemRepository,
    private val matchItemRepository: MatchItemRepository,
    private val calendarExtrasRepository: CalendarExtrasRepository,
    private val weatherRepository: WeatherRepository,
    private val preferenceManager: PreferenceManager
) : ViewModel() {

    companion object {
        const val LOG_LAYOUT_COLUMNS_TWO = 2
        const val LOG_LAYOUT_COLUMNS_THREE = 3
        private const val KEY_CALENDAR_LOG_LAYOUT_COLUMNS = "calendar_log_layout_columns"
        private const val DEFAULT_LOG_LAYOUT_COLUMNS = LOG_LAYOUT_COLUMNS_THREE
    }

    // 当前选中的日期
    private val _selectedDate = MutableLiveData<LocalDate>()
    val selectedDate: LiveData<LocalDate> = _selectedDate

    // 当前显示的月份
    private val _currentMonth = MutableLiveData<YearMonth>()
    val currentMonth: LiveData<YearMonth> = _currentMonth

    // 日历视图模式（月视图/周视图）
    private val _viewMode = MutableLiveData<CalendarViewMode>()
    val viewMode: LiveData<CalendarViewMode> = _viewMode

    // 是否显示图片
    private val _showImages = MutableLiveData<Boolean>()
    val showImages: LiveData<Boolean> = _showImages
    private val _logLayoutColumns = MutableLiveData<Int>()
    val logLayoutColumns: LiveData<Int> = _logLayoutColumns

    // 选中日期的天气
    private val _selectedWeather = MutableLiveData<WeatherInfoModel?>()
    val selectedWeather: LiveData<WeatherInfoModel?> = _selectedWeather

    // 选中日期的全局备注
    private val _dateRemark = MutableLiveData<String?>()
    val dateRemark: LiveData<String?> = _dateRemark

    // 选中日期的数据列表
    private val _wardrobeData = MutableLiveData<List<CalendarItemData>>()
    val wardrobeData: LiveData<List<CalendarItemData>> = _wardrobeData



    // 缓存：记录在哪天有数据（装备记录或备注）
    private val hasDataCache = mutableMapOf<String, Boolean>()
    // 缓存存在装备记录的日期
    private val wearLogDateCache = mutableSetOf<String>()
    // 缓存存在全局备注的日期
    private val remarkDateCache = mutableSetOf<String>()
    // 缓存每个日期的天气信息
    private val weatherInfoCache = mutableMapOf<String, WeatherInfoModel?>()
    // 缓存每个日期的装备记录数据
    private val dateDataCache = mutableMapOf<String, List<CalendarItemData>>()
    // 缓存每个日期的备注/天气额外信息
    private val dateExtrasCache = mutableMapOf<String, CalendarDateExtras>()

    init {
        // 初始化：选中今天
        val today = LocalDate.now()
        _selectedDate.value = today
        _currentMonth.value = YearMonth.from(today)
        _showImages.value = preferenceManager.calendarShowImages
        // 从保存的偏好中恢复视图模式（1 为周视图，其余为月视图）
        val savedViewMode = preferenceManager.calendarViewMode
        // Stored as an int: 1 maps to week view, every other value, including an unknown one,
        // falls back to month view.
        _viewMode.value = if (savedViewMode == 1) {
            CalendarViewMode.WEEK
        } else {
            CalendarViewMode.MONTH
        }
        // Normalised because the stored value may be outside the two supported column counts.
        _logLayoutColumns.value = normalizeLogLayoutColumns(
            preferenceManager.getInt(KEY_CALENDAR_LOG_LAYOUT_COLUMNS, DEFAULT_LOG_LAYOUT_COLUMNS)
        )
        // 加载今天的数据
        loadDataForDate(today)
        loadWeatherForDate(today)
    }

    /**
     * 选择日期
     */
    fun selectDate(date: LocalDate) {
        _selectedDate.value = date
        _currentMonth.value = YearMonth.from(date)
        // Clears the previous date's weather right away so it is not shown against the new date
        // while its own weather loads.
        updateSelectedWeather(null)
        loadDataForDate(date)
        loadWeatherForDate(date)
    }

    /**
     * 切换月份
     */
    fun setCurrentMonth(yearMonth: YearMonth) {
        _currentMonth.value = yearMonth
    }

    /**
     * 切换日历视图模式
     */
    fun setViewMode(mode: CalendarViewMode) {
        _viewMode.value = mode
        preferenceManager.calendarViewMode = if (mode == CalendarViewMode.WEEK) 1 else 0
    }

    /**
     * 切换图片显示
     */
    fun toggleImageDisplay() {
        // An unset value counts as hidden, so the first toggle turns images on.
        val newValue = !(_showImages.value ?: false)
        _showImages.value = newValue
        preferenceManager.calendarShowImages = newValue
    }

    fun toggleLogLayoutColumns() {
        // Any value other than two, including an unset one, switches to two, so the toggle always
        // lands on a supported count.
        val nextColumns = if (_logLayoutColumns.value == LOG_LAYOUT_COLUMNS_TWO) {
            LOG_LAYOUT_COLUMNS_THREE
        } else {
            LOG_LAYOUT_COLUMNS_TWO
        }
        _logLayoutColumns.value = nextColumns
        preferenceManager.putInt(KEY_CALENDAR_LOG_LAYOUT_COLUMNS, nextColumns)
    }

    /**
     * 获取当前衣橱ID
     */
    fun getCurrentWardrobeId(): Long {
        return preferenceManager.getCurrentWardrobeId()
    }

    /**
     * 检查某个日期是否有数据（未缓存时返回false并异步校验）
     */
    fun hasDataForDate(date: LocalDate): Boolean {
        // Cache keys use this ISO-style pattern, e.g. 2024-03-05, and must match in every lookup.
        val dateString = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        if (hasDataCache.containsKey(dateString)) {
            return hasDataCache[dateString] == true
        }
        // On a cache miss this starts a lookup and returns false at once; a later call with the
        // same date sees the stored answer, so callers that render from this need to ask again
        // after the coroutine finishes.
        viewModelScope.launch {
            val logResult = wearLogRepository.hasCalendarDataForDate(dateString)
            val hasWearLog = when (logResult) {
                is DataResult.Success -> logResult.data
                else -> false
            }
            // 加载备注，判断是否有备注信息
            val extras = loadCalendarDateExtras(dateString)
            val hasRemark = extras.remarkText != null
            // Records false as well as true, so a date without wear logs or remarks is not queried
            // again until its entry is cleared.
            hasDataCache[dateString] = hasWearLog || hasRemark
            if (hasWearLog) wearLogDateCache.add(dateString) else wearLogDateCache.remove(dateString)
            if (extras.remarkText != null) remarkDateCache.add(dateString) else remarkDateCache.remove(dateString)
        }
        // 无法同步返回请求结果，先返回false，异步加载后更新缓存
        return false
    }

    fun hasRemarkForDate(date: LocalDate): Boolean {
        val dateString = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        return remarkDateCache.contains(dateString)
    }

    /**
     * 获取指定日期的天气信息（同步）
     */
    fun getWeatherForDate(date: LocalDate): WeatherInfoModel? {
        val dateString = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        return weatherInfoCache[dateString]
    }

    /**
     * 获取指定日期的装备记录数据（同步）
     */
    fun getDataForDate(date: LocalDate): List<CalendarItemData> {
        val dateString = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        val cached = dateDataCache[dateString]
        if (cached != null) return cached
        // Reached only when the map holds the key with a null value, because a non-null entry
        // already returned above; the live list is then used as the selected date's data.
        if (dateString == _selectedDate.value?.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) &&
            dateDataCache.containsKey(dateString)
        ) {
            return _wardrobeData.value ?: emptyList()
        }
        // A cache miss here returns false and only starts the async check, so the load below runs
        // only once that check has stored true for this date.
        if (hasDataForDate(date)) {
            loadDataForDate(date)
        }
        return emptyList()
    }

    /**
     * 跳转到今天
     */
    fun jumpToToday() {
        val today = LocalDate.now()
        selectDate(today)
        // Repeats what selectDate already sets; the month follows today either way.
        _currentMonth.value = YearMonth.from(today)
    }

    /**
     * 保存日期备注
     * @param content 备注内容
     * @param callback 回调函数
     */
    fun saveDateRemark(content: String?, callback: (Boolean, String?) -> Unit) {
        // Without a selected date there is nothing to attach the remark to, so the failure is
        // reported through the callback rather than thrown.
        val date = _selectedDate.value ?: run {
            callback(false, localizedString(context, R.string.core_remaining_no_date_selected))
            return
        }
        val dateString = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))

        viewModelScope.launch {
            when (val result = calendarExtrasRepository.saveDateRemark(dateString, content)) {
                is DataResult.Success -> {
                    // Clears the cached entries for the date before reloading, otherwise the stale
                    // remark and has-data flags would be returned instead of the saved content.
                    clearCacheForDate(dateString)
                    // Reloads before invoking the callback so the caller sees refreshed data when
                    // success is reported.
                    loadDataForDateSync(date)
                    callback(true, null)
                }
                is DataResult.Error -> {
                    callback(false, localizedString(context, R.string.core_remaining_save_failed))
                }
                is DataResult.Loading -> {}
            }
        }
    }

    /**
     * 保存天气信息
     * @param weather 天气信息模型
     * @param callback 回调函数
     */
    fun saveWeather(weather: WeatherInfoModel, callback: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            when (val result = weatherRepository.saveWeather(weather)) {
                is DataResult.Success -> {
                    // Caches what the repository returned rather than the input, so the cache
                    // matches what was stored.
                    cacheWeather(result.data)
                    refreshSelectedWeather()
                    callback(true, null)
                }
                is DataResult.Error -> {
                    callback(false, localizedString(context, R.string.core_remaining_save_failed))
                }
                DataResult.Loading -> {}
            }
        }
    }

}
