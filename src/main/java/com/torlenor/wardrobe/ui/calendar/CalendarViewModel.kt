/*
 * Runs a Hilt view model for a calendar of wear records. It holds the selected date, the shown
 * month, the view mode and display settings as LiveData, and keeps several per-date caches keyed
 * by "yyyy-MM-dd" strings. Selecting a date starts coroutine loads of wear logs and weather. Each
 * log is turned into a calendar item by looking up its item or match and the date's extras
 * (remark, cover), and the results fill the caches and, while that date is still selected, the
 * LiveData. Edits such as save, delete, copy, move, reorder and cover go through the repositories
 * in viewModelScope, then clear and reload the touched dates before the callback reports success
 * and a localized message.
 */
package com.torlenor.wardrobe.ui.calendar

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.WearLogModel
import com.torlenor.wardrobe.data.model.WeatherInfoModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.CalendarDateExtras
import com.torlenor.wardrobe.data.repository.CalendarExtrasRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.FetchedWeatherResult
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.data.repository.MatchItemRepository
import com.torlenor.wardrobe.data.repository.WearLogRepository
import com.torlenor.wardrobe.data.repository.WearPhotoLimitExceededException
import com.torlenor.wardrobe.data.repository.WeatherRepository
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.TimeUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.LinkedHashSet
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The repositories and context are internal rather than private, so other code in the same module
 * can reach them; this class also passes itself to the preload and batch-picker helper functions.
 */
@HiltViewModel
class CalendarViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val wearLogRepository: WearLogRepository,
    private val itemRepository: ItemRepository,
    private val matchItemRepository: MatchItemRepository,
    internal val calendarExtrasRepository: CalendarExtrasRepository,
    internal val weatherRepository: WeatherRepository,
    private val preferenceManager: PreferenceManager
) : ViewModel() {
    /**
     * Holds the two allowed log-grid column counts and the preference key under which the chosen
     * count is stored.
     */
    companion object {
        const val LOG_LAYOUT_COLUMNS_TWO = 2
        const val LOG_LAYOUT_COLUMNS_THREE = 3
        /**
         * Key read in init and written by toggleLogLayoutColumns through the preference manager's
         * int getter and setter.
         */
        private const val KEY_CALENDAR_LOG_LAYOUT_COLUMNS = "calendar_log_layout_columns"
        /**
         * Passed to getInt together with the key in init; whatever comes back is still normalized
         * to 2 or 3.
         */
        private const val DEFAULT_LOG_LAYOUT_COLUMNS = LOG_LAYOUT_COLUMNS_THREE
    }

    // 当前选中的日期
    private val _selectedDate = MutableLiveData<LocalDate>()
    /**
     * Each data and weather loader compares its own date with this value before publishing, so a
     * load that finishes after the user has moved to another date only fills the caches.
     */
    val selectedDate: LiveData<LocalDate> = _selectedDate

    // 当前显示的月份
    private val _currentMonth = MutableLiveData<YearMonth>()
    /**
     * selectDate always moves this to the month of the chosen date, while setCurrentMonth changes
     * only the month and leaves the selected date alone.
     */
    val currentMonth: LiveData<YearMonth> = _currentMonth

    // 日历视图模式（月视图/周视图）
    private val _viewMode = MutableLiveData<CalendarViewMode>()
    /**
     * Saved as the int 1 for WEEK and 0 for MONTH; init reads it back with the same mapping.
     */
    val viewMode: LiveData<CalendarViewMode> = _viewMode

    // 是否显示图片
    private val _showImages = MutableLiveData<Boolean>()
    val showImages: LiveData<Boolean> = _showImages
    /**
     * Only ever set to 2 or 3, either through normalizeLogLayoutColumns or through the toggle.
     */
    private val _logLayoutColumns = MutableLiveData<Int>()
    val logLayoutColumns: LiveData<Int> = _logLayoutColumns

    // 选中日期的天气
    private val _selectedWeather = MutableLiveData<WeatherInfoModel?>()
    /**
     * A null value means no weather for the selected date, or that its load has not finished yet,
     * failed, or been cleared.
     */
    val selectedWeather: LiveData<WeatherInfoModel?> = _selectedWeather

    // 选中日期的全局备注
    private val _dateRemark = MutableLiveData<String?>()
    /**
     * Written only by the two data loaders and only for the selected date; it is null when the
     * date has no remark text or its load failed.
     */
    val dateRemark: LiveData<String?> = _dateRemark

    // 选中日期的数据列表
    private val _wardrobeData = MutableLiveData<List<CalendarItemData>>()
    /**
     * Items of the currently selected date in calendar order; this is the same list object that is
     * stored in the per-date data cache.
     */
    val wardrobeData: LiveData<List<CalendarItemData>> = _wardrobeData



    // 缓存：记录在哪天有数据（装备记录或备注）
    internal val hasDataCache = mutableMapOf<String, Boolean>()
    // 缓存存在装备记录的日期
    internal val wearLogDateCache = mutableSetOf<String>()
    // 缓存存在全局备注的日期
    internal val remarkDateCache = mutableSetOf<String>()
    // 缓存每个日期的天气信息
    internal val weatherInfoCache = mutableMapOf<String, WeatherInfoModel?>()
    // 缓存每个日期的装备记录数据
    internal val dateDataCache = mutableMapOf<String, List<CalendarItemData>>()
    // 缓存每个日期的备注/天气额外信息
    internal val dateExtrasCache = mutableMapOf<String, CalendarDateExtras>()

    /**
     * The selected date must be set before the loads start, because each loader publishes to
     * LiveData only when its date equals the selected date.
     */
    init {
        // 初始化：选中今天
        val today = LocalDate.now()
        _selectedDate.value = today
        _currentMonth.value = YearMonth.from(today)
        _showImages.value = preferenceManager.calendarShowImages
        // 从保存的偏好中恢复视图模式（1 为周视图，其余为月视图）
        val savedViewMode = preferenceManager.calendarViewMode
        _viewMode.value = if (savedViewMode == 1) {
            CalendarViewMode.WEEK
        } else {
            CalendarViewMode.MONTH
        }
        // Any stored value other than 2 becomes 3, so a missing or corrupted preference falls back
        // to the three-column layout.
        _logLayoutColumns.value = normalizeLogLayoutColumns(
            preferenceManager.getInt(KEY_CALENDAR_LOG_LAYOUT_COLUMNS, DEFAULT_LOG_LAYOUT_COLUMNS)
        )
        // 加载今天的数据
        loadDataForDate(today)
        // Runs in its own coroutine next to the data load, so either one can finish first.
        loadWeatherForDate(today)
    }

    /**
     * 选择日期
     */
    fun selectDate(date: LocalDate) {
        _selectedDate.value = date
        _currentMonth.value = YearMonth.from(date)
        // Clears the old weather first so the previous date's weather is not shown while the new
        // date's weather is loading.
        updateSelectedWeather(null)
        // Both loads are launched rather than awaited, so this method returns before the LiveData
        // is updated.
        loadDataForDate(date)
        loadWeatherForDate(date)
    }

    /**
     * 切换月份
     */
    fun setCurrentMonth(yearMonth: YearMonth) {
        // Starts no loads; month-level data comes only from the preload methods or from later
        // per-date lookups.
        _currentMonth.value = yearMonth
    }

    /**
     * 切换日历视图模式
     */
    fun setViewMode(mode: CalendarViewMode) {
        _viewMode.value = mode
        // Uses the same 1/0 encoding that init decodes, so the mode survives a restart.
        preferenceManager.calendarViewMode = if (mode == CalendarViewMode.WEEK) 1 else 0
    }

    /**
     * 切换图片显示
     */
    fun toggleImageDisplay() {
        // A null value counts as false, so toggling from an unset state turns images on.
        val newValue = !(_showImages.value ?: false)
        _showImages.value = newValue
        preferenceManager.calendarShowImages = newValue
    }

    fun toggleLogLayoutColumns() {
        // 3, or a null value, switches to 2, and 2 switches to 3.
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
        // Every date key in this class uses this "yyyy-MM-dd" form; strings in any other form
        // never match cached entries.
        val dateString = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        if (hasDataCache.containsKey(dateString)) {
            // A cached false is returned as is, so a date that was found empty is not checked
            // again until its cache is cleared.
            return hasDataCache[dateString] == true
        }
        // Each call that misses the cache launches its own check; the answer is visible only to a
        // later call, because no LiveData changes here.
        viewModelScope.launch {
            val logResult = wearLogRepository.hasCalendarDataForDate(dateString)
            // Any non-Success result counts as having no wear log.
            val hasWearLog = when (logResult) {
                is DataResult.Success -> logResult.data
                else -> false
            }
            // 加载备注，判断是否有备注信息
            val extras = loadCalendarDateExtras(dateString)
            val hasRemark = extras.remarkText != null
            // A date has data if it has a wear log or a non-null remark; the remark and wear-log
            // sets below are kept in step with this flag.
            hasDataCache[dateString] = hasWearLog || hasRemark
            if (hasWearLog) wearLogDateCache.add(dateString) else wearLogDateCache.remove(dateString)
            if (extras.remarkText != null) remarkDateCache.add(dateString) else remarkDateCache.remove(dateString)
        }
        // 无法同步返回请求结果，先返回false，异步加载后更新缓存
        return false
    }

    fun hasRemarkForDate(date: LocalDate): Boolean {
        val dateString = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        // Reads only the remark set, so this stays false for a date until a data load or a
        // hasDataForDate check has filled that set.
        return remarkDateCache.contains(dateString)
    }

    /**
     * 获取指定日期的天气信息（同步）
     */
    fun getWeatherForDate(date: LocalDate): WeatherInfoModel? {
        val dateString = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        // Cache lookup only; it never starts a weather load.
        return weatherInfoCache[dateString]
    }

    /**
     * 获取指定日期的装备记录数据（同步）
     */
    fun getDataForDate(date: LocalDate): List<CalendarItemData> {
        val dateString = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        // Returns the cached list when present, including an empty list cached after a failed
        // load.
        val cached = dateDataCache[dateString]
        if (cached != null) return cached
        if (dateString == _selectedDate.value?.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) &&
            dateDataCache.containsKey(dateString)
        ) {
            return _wardrobeData.value ?: emptyList()
        }
        // A data load starts only when hasDataForDate already knows the date has data. For an
        // unvisited date, the first call returns empty and launches the existence check, a later
        // call starts loadDataForDate, and a call after that returns the items.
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
        _currentMonth.value = YearMonth.from(today)
    }

    /**
     * 保存日期备注
     * @param content 备注内容
     * @param callback 回调函数
     */
    fun saveDateRemark(content: String?, callback: (Boolean, String?) -> Unit) {
        // With no selected date the callback fails at once, without starting a coroutine.
        val date = _selectedDate.value ?: run {
            callback(false, localizedString(context, R.string.core_remaining_no_date_selected))
            return
        }
        val dateString = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))

        viewModelScope.launch {
            // The content may be null.
            when (val result = calendarExtrasRepository.saveDateRemark(dateString, content)) {
                is DataResult.Success -> {
                    // The cache must be cleared first. Otherwise loadCalendarDateExtras would
                    // return the extras cached before the save, and the reload would still show
                    // the old remark.
                    clearCacheForDate(dateString)
                    // Awaited, so the remark and item LiveData are already updated when the
                    // callback reports success.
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
                    // Caches the model the repository returned, not the one passed in.
                    cacheWeather(result.data)
                    // Re-reads the selected date's weather from the repository, even when the
                    // saved weather belongs to another date.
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

    // region UI 状态流 (UI State Flows)





    // endregion

    fun saveWeatherWithForecasts(
        weather: WeatherInfoModel,
        forecastWeather: List<WeatherInfoModel>,
        callback: (Boolean, String?) -> Unit
    ) {
        viewModelScope.launch {
            val result = weatherRepository.saveWeatherWithForecasts(weather, forecastWeather)
            if (result is DataResult.Success) {
                // The selected weather and every forecast are each cached under their own date,
                // then the selected date's weather is re-read.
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
            // Calls the same-named helper that takes this view model as its first argument; that
            // helper is the one that invokes the callback.
            loadBatchPickerDates(this@CalendarViewModel, anchorMonth, callback)
        }
    }

    fun deleteWeather(dateString: String, callback: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            val result = weatherRepository.deleteWeatherByDate(dateString)
            if (result is DataResult.Success) {
                // Dropping the cache entry makes getWeatherForDate return null for this date.
                weatherInfoCache.remove(dateString)
                // The shown weather is cleared only when the deleted date is the selected one.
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
            // The fetched result is neither cached nor stored here; only the callback receives it.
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
        // A weather model whose date is null or blank is not cached at all.
        val dateKey = weather.date?.takeIf(String::isNotBlank) ?: return
        // Removes any entry whose model carries this date but is stored under a different key. For
        // example, a model dated B stored under key A is dropped before the new model is stored
        // under B, so each weather date appears under only one key.
        weatherInfoCache.entries.removeAll { cachedWeather ->
            cachedWeather.value?.date == weather.date &&
                    cachedWeather.key != dateKey
        }
        // The model's date string is used directly as the key, so it only matches lookups if it is
        // in "yyyy-MM-dd" form.
        weatherInfoCache[dateKey] = weather
    }

    fun hasSelectedDateBatchContent(): Boolean {
        // True when the selected date has at least one item or a non-blank remark; a null list or
        // remark counts as empty.
        return _wardrobeData.value.orEmpty().isNotEmpty() ||
                !_dateRemark.value.isNullOrBlank()
    }

    fun getSelectedDateWearPhotoCount(): Int {
        // Goes through getDataForDate, so for an uncached date this may return 0 and start the
        // background existence check.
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
        // Drops blank entries, the source date itself and repeats, keeping the first order. For
        // example, source S with ["A", "", "S", "A", "B"] gives ["A", "B"].
        val uniqueTargetDates = targetDates
            .filter { it.isNotBlank() && it != sourceDateText }
            .distinct()
        if (uniqueTargetDates.isEmpty()) {
            callback(false, localizedString(context, R.string.core_remaining_select_target_date))
            return
        }

        viewModelScope.launch {
            try {
                // An exception on any target stops the remaining targets; targets handled before
                // it keep their copies.
                val result = copyDateContent(sourceDateText, uniqueTargetDates)
                // Reloads only the targets that actually changed.
                refreshDatesState(result.affectedDates)
                // Zero means no target gained a log, a cover or a remark, which this reports with
                // the duplicate-content message.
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

    /**
     * 将当前日期下的所有记录内容一次性整体移动到目标日期
     * - 目标日期已存在相同穿搭或已是目标，则不执行移动并提示
     */
    fun moveSelectedDateTo(targetDate: String, callback: (Boolean, String) -> Unit) {
        val currentDate = _selectedDate.value?.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        if (currentDate.isNullOrBlank()) {
            callback(false, localizedString(context, R.string.core_remaining_no_date_selected))
            return
        }
        // Rejects a blank target or a move onto the same date before any coroutine starts.
        if (targetDate.isBlank() || targetDate == currentDate) {
            callback(false, localizedString(context, R.string.core_remaining_select_other_date))
            return
        }

        viewModelScope.launch {
            try {
                val moveResult = moveDateContent(currentDate, targetDate)
                // The source date is always reloaded; the target is reloaded only when
                // moveDateContent listed it as affected.
                refreshDatesState(moveResult.affectedDates)

                // Both moved and skipped gives the moved-with-skips text. Only skipped, or nothing
                // at all, gives the duplicate-no-move text. Only moved gives the completed text.
                // In each of these cases the callback reports success.
                val message = when {
                    moveResult.hasDuplicateSkipped && moveResult.hasMovedContent -> localizedString(
                        context,
                        R.string.core_remaining_moved_skipped_duplicates
                    )

                    moveResult.hasDuplicateSkipped -> localizedString(
                        context,
                        R.string.core_remaining_target_has_duplicate_no_move
                    )

                    moveResult.hasMovedContent -> localizedString(context, R.string.core_remaining_move_completed)
                    else -> localizedString(context, R.string.core_remaining_target_has_duplicate_no_move)
                }
                callback(true, message)
            } catch (e: Exception) {
                Logger.e("CalendarViewModel", "移动日历内容失败", e)
                callback(false, localizedString(context, R.string.core_remaining_move_failed))
            }
        }
    }

    /**
     * 清空当前选中日期的内容
     */
    fun clearSelectedDate(callback: (Boolean, String) -> Unit) {
        val selectedDate = _selectedDate.value ?: run {
            callback(false, localizedString(context, R.string.core_remaining_no_date_selected))
            return
        }

        val dateString = selectedDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))

        viewModelScope.launch {
            try {
                // Deletes the logs for the current wardrobe ID and this date. Each of the three
                // steps rethrows its Error, which skips the later steps and goes to the catch
                // block.
                val deleteResult = wearLogRepository.deleteWearLogsByDate(getCurrentWardrobeId(), dateString)
                if (deleteResult is DataResult.Error) {
                    throw deleteResult.exception
                }

                // Saving a null remark is how this method empties the date's remark.
                val saveRemarkResult = calendarExtrasRepository.saveDateRemark(dateString, null)
                if (saveRemarkResult is DataResult.Error) {
                    throw saveRemarkResult.exception
                }

                val clearCoverResult = calendarExtrasRepository.clearDateCover(dateString)
                if (clearCoverResult is DataResult.Error) {
                    throw clearCoverResult.exception
                }

                // Clears and reloads the date so the caches and LiveData show it as empty.
                refreshDatesState(setOf(dateString))
                callback(true, localizedString(context, R.string.core_remaining_clear_succeeded))
            } catch (e: Exception) {
                Logger.e("CalendarViewModel", "清空日历内容失败", e)
                callback(false, localizedString(context, R.string.core_remaining_clear_failed))
            }
        }
    }

    fun selectDateFromPicker(selectedTimestamp: Long) {
        val cal = Calendar.getInstance()
        // Calendar.getInstance uses the device's default time zone, so the timestamp is turned
        // into a day in that zone.
        cal.timeInMillis = selectedTimestamp

        // Calendar months start at 0, hence the plus one when building the LocalDate.
        val date = java.time.LocalDate.of(
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH) + 1,
            cal.get(Calendar.DAY_OF_MONTH)
        )

        selectDate(date)
        _currentMonth.value = YearMonth.from(date)
    }

    /**
     * Fire-and-forget version of loadDataForDateSync, with the same cache updates and the same
     * publishing rule.
     */
    private fun loadDataForDate(date: LocalDate) {
        val dateString = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))

        viewModelScope.launch {
            try {
                // Non-Success results leave every cache and LiveData value as it was.
                when (val wearLogResult = wearLogRepository.getCalendarDataForDate(dateString)) {
                    is DataResult.Success -> {
                        val buildResult = buildCalendarItemsForDate(dateString, wearLogResult.data)
                        dateDataCache[dateString] = buildResult.items
                        // Keeps the existence flag and the two date sets in step with what was
                        // just loaded.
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

                        // Publishes only when the date is still selected, so a late load for a
                        // previously selected date cannot replace the current items.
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
                // Caching an empty list means getDataForDate returns it without retrying until
                // clearCacheForDate or clearCache removes it.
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
                    // A successful read with no weather removes the cache entry instead of storing
                    // null.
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
     * Suspends and is awaited by its callers, so their callbacks run after the selected weather
     * has been updated. Because it reads the selected date itself, it publishes without the
     * still-selected check.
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

    /**
     * Compares the formatted selected date with the string; with no selection it is false.
     */
    private fun isSelectedDate(dateString: String): Boolean {
        val selectedDate = _selectedDate.value
        return selectedDate?.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) == dateString
    }

    /**
     * Runs in the caller's coroutine. The save and refresh paths await it so that caches and
     * LiveData are current before they invoke their callbacks.
     */
    suspend fun loadDataForDateSync(date: LocalDate) {
        val dateString = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))

        try {
            // Same steps as loadDataForDate: non-Success leaves state as it was, and an exception
            // caches the date as empty.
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

    fun preloadCalendarData(startDate: LocalDate, endDate: LocalDate, callback: (() -> Unit)? = null) {
        viewModelScope.launch {
            // Hands the range and this view model to the suspend preload helper; the optional
            // callback is passed through to it.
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
            // Hands the month and this view model to the suspend helper; the optional callback is
            // passed through to it.
            preloadMonthImageDataSuspend(
                yearMonth = yearMonth,
                viewModel = this@CalendarViewModel,
                callback = callback
            )
        }
    }

    /**
     * 清除所有缓存数据
     */
    fun clearCache() {
        // Clears all six local caches and the repository's calendar cache but leaves the LiveData
        // values, so the screen keeps showing the current date until it is reloaded.
        dateDataCache.clear()
        hasDataCache.clear()
        dateExtrasCache.clear()
        wearLogDateCache.clear()
        remarkDateCache.clear()
        weatherInfoCache.clear()
        wearLogRepository.clearCalendarCache()
    }

    /**
     * 只清除指定日期的缓存数据
     */
    fun clearCacheForDate(dateString: String) {
        // Unlike clearCache, this leaves weatherInfoCache alone, so a date's weather survives a
        // data refresh.
        dateDataCache.remove(dateString)
        hasDataCache.remove(dateString)
        dateExtrasCache.remove(dateString)
        wearLogDateCache.remove(dateString)
        remarkDateCache.remove(dateString)
        wearLogRepository.clearCalendarCacheForDate(dateString)
    }

    /**
     * 切换某条日志的封面状态
     * @param calendarItem 要切换封面状态的日历项
     * @param callback 操作完成回调
     */
    fun toggleCalendarCover(
        calendarItem: CalendarItemData,
        callback: (success: Boolean, message: String?) -> Unit
    ) {
        // The date comes from the log itself, so the refresh below targets that date even when it
        // is not the selected one.
        val dateString = calendarItem.wearLog.date.orEmpty()
        if (dateString.isBlank()) {
            callback(false, localizedString(context, R.string.core_remaining_invalid_date_data))
            return
        }

        viewModelScope.launch {
            when (val result = wearLogRepository.toggleCalendarDateCover(
                wearLog = calendarItem.wearLog,
                dateString = dateString
            )) {
                is DataResult.Success -> {
                    refreshDateState(dateString)
                    callback(true, null)
                }
                is DataResult.Error -> {
                    Logger.e("CalendarViewModel", "切换年历封面失败", result.exception)
                    callback(false, localizedString(context, R.string.core_remaining_save_failed))
                }
                DataResult.Loading -> Unit
            }
        }
    }

    /**
     * 更新年历日志的排序结果。
     */
    fun updateCalendarSortOrder(
        orderedWearLogIds: List<Long>,
        callback: (success: Boolean, message: String?) -> Unit
    ) {
        // Zero or one ID has no order to save, so this reports success without touching the
        // repository.
        if (orderedWearLogIds.size <= 1) {
            callback(true, null)
            return
        }

        val selectedDate = _selectedDate.value
        if (selectedDate == null) {
            callback(false, localizedString(context, R.string.core_remaining_no_date_selected))
            return
        }

        val dateString = selectedDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        // The new order is applied in memory first, so the list updates before the save finishes;
        // a null result means the IDs no longer match the cached items.
        val orderedItems = applyCalendarSortOrderInMemory(dateString, orderedWearLogIds)
        if (orderedItems == null) {
            callback(false, localizedString(context, R.string.core_remaining_sort_data_expired))
            return
        }

        viewModelScope.launch {
            // The logs passed here already carry the new sortIndex values set in memory.
            when (val result = wearLogRepository.updateSortOrderForWearLogs(orderedItems.map { it.wearLog })) {
                is DataResult.Success -> {
                    // On success only the repository's cache is cleared; this view model's caches
                    // keep the in-memory order.
                    wearLogRepository.clearCalendarCacheForDate(dateString)
                    callback(true, null)
                }
                is DataResult.Error -> {
                    // On failure the date is reloaded from the repository, which replaces the
                    // in-memory order with the stored one.
                    refreshDateState(dateString)
                    callback(false, localizedString(context, R.string.core_remaining_sort_save_failed))
                }
                DataResult.Loading -> Unit
            }
        }
    }

    /**
     * 在内存中按给定顺序重排指定日期的日历项，数据已过期时返回 null。
     */
    private fun applyCalendarSortOrderInMemory(
        dateString: String,
        orderedWearLogIds: List<Long>
    ): List<CalendarItemData>? {
        // Falls back to the published list when the date is selected but not cached, and to an
        // empty list otherwise.
        val currentItems = dateDataCache[dateString]
            ?: if (_selectedDate.value?.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) == dateString) {
                _wardrobeData.value.orEmpty()
            } else {
                emptyList()
            }

        val itemMap = currentItems.associateBy { it.wearLog.ID }
        // IDs that match no current item are dropped.
        val orderedItems = orderedWearLogIds.mapNotNull { itemMap[it] }
        // The reordered list must cover as many items as there are. For example, items 7, 8, 9
        // with order [9, 7] give 2 against 3 and return null; order [9, 7, 8] sets sortIndex 0, 1,
        // 2 on logs 9, 7, 8.
        if (orderedItems.size != currentItems.size) {
            return null
        }

        // Changes the sortIndex on the log objects themselves, which are the same objects held in
        // the cached lists.
        orderedItems.forEachIndexed { index, item ->
            item.wearLog.sortIndex = index.toLong()
        }

        dateDataCache[dateString] = orderedItems
        if (_selectedDate.value?.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) == dateString) {
            _wardrobeData.value = orderedItems
        }
        return orderedItems
    }

    /**
     * 保存选中物品到指定日期
     * @param selectedItems 选中的物品列表
     * @param dateString 日期字符串（yyyy-MM-dd格式）
     * @param callback 操作完成回调
     */
    fun saveWearLogsForDate(
        selectedItems: List<ItemModel>,
        dateString: String,
        callback: (Boolean, String?) -> Unit
    ) {
        viewModelScope.launch {
            when (val result = wearLogRepository.saveWearLogsForDate(selectedItems, dateString)) {
                is DataResult.Success -> {
                    // refreshDateState parses dateString, so it must be in "yyyy-MM-dd" form.
                    refreshDateState(dateString)
                    callback(true, null)
                }
                is DataResult.Error -> {
                    Logger.e("CalendarViewModel", "保存穿搭记录失败", result.exception)
                    callback(false, localizedString(context, R.string.core_remaining_save_failed))
                }
                DataResult.Loading -> Unit
            }
        }
    }

    fun saveMatchWearLogsForDate(
        selectedMatches: List<MatchItemModel>,
        dateString: String,
        callback: (success: Boolean, message: String?) -> Unit
    ) {
        viewModelScope.launch {
            when (val result = wearLogRepository.addCalendarMatchLogs(selectedMatches, dateString)) {
                is DataResult.Success -> {
                    refreshDateState(dateString)
                    callback(true, null)
                }
                is DataResult.Error -> {
                    Logger.e("CalendarViewModel", "保存穿搭记录失败", result.exception)
                    callback(false, localizedString(context, R.string.core_remaining_save_failed))
                }
                DataResult.Loading -> Unit
            }
        }
    }

    /**
     * 将快速创建的搭配记入指定日历日期。
     */
    fun addCreatedMatchToDate(
        matchID: Long,
        dateString: String,
        fallbackItemIDs: List<Long>,
        callback: (success: Boolean, message: String?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                // Prefers the match's stored related-item list and uses the caller's IDs only when
                // that list is empty.
                val relatedItemIDs = resolveRelatedItemIDs(matchID, fallbackItemIDs)
                when (val result = wearLogRepository.addCalendarMatchLogsForDate(matchID, dateString, relatedItemIDs)) {
                    is DataResult.Success -> {
                        refreshDateState(dateString)
                        callback(true, null)
                    }
                    is DataResult.Error -> {
                        Logger.e("CalendarViewModel", "添加快速创建搭配日志失败", result.exception)
                        callback(false, localizedString(context, R.string.core_remaining_save_failed))
                    }
                    DataResult.Loading -> Unit
                }
            } catch (e: Exception) {
                Logger.e("CalendarViewModel", "添加快速创建搭配日志异常", e)
                callback(false, localizedString(context, R.string.core_remaining_save_failed))
            }
        }
    }

    /**
     * 用搭配替换日历中选中的单品记录，成功后刷新该日期状态。
     */
    fun replaceSelectedItemLogsWithMatch(
        matchID: Long,
        dateString: String,
        selectedWearLogIDs: List<Long>,
        fallbackItemIDs: List<Long>,
        callback: (success: Boolean, errorMessage: String?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                // Item IDs come from the same source and fallback as in addCreatedMatchToDate.
                val itemIDs = resolveRelatedItemIDs(matchID, fallbackItemIDs)
                when (val result = wearLogRepository.replaceItemLogsWithCalendarMatch(
                    dateString = dateString,
                    matchID = matchID,
                    relatedItemIDs = itemIDs,
                    selectedWearLogIDs = selectedWearLogIDs
                )) {
                    is DataResult.Success -> {
                        refreshDateState(dateString)
                        callback(true, null)
                    }

                    is DataResult.Error -> {
                        Logger.e("CalendarViewModel", "合成搭配日志替换失败", result.exception)
                        callback(false, localizedString(context, R.string.core_remaining_save_failed))
                    }

                    is DataResult.Loading -> Unit
                }
            } catch (exception: Exception) {
                Logger.e("CalendarViewModel", "合成搭配日志替换异常", exception)
                callback(false, localizedString(context, R.string.core_remaining_save_failed))
            }
        }
    }

    /**
     * 强制刷新指定日期，并把选中日期和当前月份切到该日期。
     */
    fun forceRefreshDateForDisplay(date: LocalDate, callback: (() -> Unit)? = null) {
        // Sets the date and month directly instead of calling selectDate, so no separate loads are
        // launched; the refresh below runs in order in one coroutine.
        val dateString = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        // Clears the old weather before the refresh so the previous date's weather is not shown
        // while it runs.
        updateSelectedWeather(null)
        _selectedDate.value = date
        _currentMonth.value = YearMonth.from(date)
        viewModelScope.launch {
            // Data is reloaded first, then weather; the optional callback runs only after both
            // have finished.
            refreshDateState(dateString)
            refreshSelectedWeather()
            callback?.invoke()
        }
    }

    /**
     * 把选中的图片保存为指定日期的穿着照日志。
     */
    fun saveWearPhotoLogsForDate(
        imageSources: List<String>,
        dateString: String,
        callback: (Boolean, String?, Int) -> Unit
    ) {
        viewModelScope.launch {
            try {
                when (val result = wearLogRepository.addWearPhotoLogs(dateString, imageSources)) {
                    is DataResult.Success -> {
                        val savedCount = result.data
                        // Zero saved photos is reported as a failure with a count of 0, and the
                        // date is not refreshed.
                        if (savedCount <= 0) {
                            callback(
                                false,
                                localizedString(
                                    context,
                                    R.string.core_remaining_no_wear_photos_saved
                                ),
                                0
                            )
                            return@launch
                        }
                        // Does the same clear-then-reload as refreshDateState, inline.
                        clearCacheForDate(dateString)
                        // If dateString is not in "yyyy-MM-dd" form, parsing throws here and the
                        // catch below reports a save failure.
                        loadDataForDateSync(
                            LocalDate.parse(dateString, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                        )
                        callback(true, null, savedCount)
                    }

                    is DataResult.Error -> {
                        Logger.e("CalendarViewModel", "保存穿着照失败", result.exception)
                        // The message depends on the exception type; see
                        // wearPhotoSaveErrorMessage.
                        callback(
                            false,
                            wearPhotoSaveErrorMessage(result.exception),
                            0
                        )
                    }

                    is DataResult.Loading -> Unit
                }
            } catch (exception: Exception) {
                Logger.e("CalendarViewModel", "保存穿着照异常", exception)
                callback(
                    false,
                    wearPhotoSaveErrorMessage(exception),
                    0
                )
            }
        }
    }

    /**
     * 删除日历条目后刷新当前日期状态。
     */
    fun deleteCalendarItem(calendarItem: CalendarItemData, callback: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            try {
                when (val result = wearLogRepository.deleteCalendarItem(calendarItem)) {
                    is DataResult.Success -> {
                        // Refreshes the date stored on the deleted item's log.
                        refreshDateState(calendarItem.wearLog.date.orEmpty())
                        callback(true, null)
                    }

                    is DataResult.Error -> {
                        callback(false, localizedString(context, R.string.core_remaining_delete_failed))
                    }

                    is DataResult.Loading -> Unit
                }
            } catch (exception: Exception) {
                callback(false, localizedString(context, R.string.core_remaining_delete_failed))
            }
        }
    }

    /**
     * 批量删除当前日期已勾选的日历日志。
     *
     * 先过滤无效与重复的日志 ID，再按日期删除；
     * 删除成功后刷新该日期状态。
     */
    fun deleteSelectedCalendarItems(
        date: LocalDate,
        selectedWearLogIDs: List<Long>,
        callback: (success: Boolean, errorMessage: String?, deletedCount: Int) -> Unit
    ) {
        val dateString = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        // Keeps only positive IDs, without repeats. For example, [0, 5, 5, -1, 7] becomes [5, 7].
        val normalizedIDs = selectedWearLogIDs
            .filter { it > 0L }
            .distinct()
        // If nothing is left, the callback reports record-not-found with a count of 0, and no
        // repository call is made.
        if (normalizedIDs.isEmpty()) {
            callback(
                false,
                localizedString(context, R.string.core_remaining_delete_record_not_found),
                0
            )
            return
        }
        viewModelScope.launch {
            when (val result = wearLogRepository.deleteCalendarLogsByIds(normalizedIDs, dateString)) {
                is DataResult.Success -> {
                    refreshDateState(dateString)
                    // The count comes from the repository result, not from the number of IDs sent.
                    callback(true, null, result.data.selectedCount)
                }

                is DataResult.Error -> {
                    Logger.e("CalendarViewModel", "批量删除日历日志失败", result.exception)
                    callback(
                        false,
                        localizedString(context, R.string.core_remaining_delete_failed),
                        0
                    )
                }

                is DataResult.Loading -> Unit
            }
        }
    }

    private fun wearPhotoSaveErrorMessage(exception: Throwable): String {
        // The photo-limit exception gets a message that includes its maximum count; every other
        // exception gets the generic save-failed text.
        if (exception is WearPhotoLimitExceededException) {
            return context.localizedString(
                R.string.core_remaining_wear_photo_date_limit,
                exception.maxPhotoCount
            )
        }
        return context.localizedString(R.string.core_remaining_save_failed)
    }

    /**
     * 清除指定日期的缓存并同步重新加载该日期数据。
     */
    internal suspend fun refreshDateState(dateString: String) {
        // The cache is cleared first so the reload reads fresh extras instead of the cached ones.
        // A date string that is not in "yyyy-MM-dd" form makes the parse throw to the caller.
        clearCacheForDate(dateString)
        val date = LocalDate.parse(dateString, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        loadDataForDateSync(date)
    }

    /**
     * 搭配关联表缺失时，退回从 itemIds 读取关联单品。
     */
    private suspend fun resolveRelatedItemIDs(
        matchID: Long,
        fallbackItemIDs: List<Long>
    ): List<Long> {
        // Both a Success with a null match and an Error lead to an empty list, which sends the
        // method to the fallback IDs.
        val matchItem = when (val result = matchItemRepository.getMatchById(matchID)) {
            is DataResult.Success -> result.data?.relatedItemIDs.let { relatedItemIDs ->
                parseIDList(relatedItemIDs)
            }
            is DataResult.Error -> {
                Logger.w("CalendarViewModel", "读取搭配关联单品失败: matchID=$matchID", result.exception)
                emptyList<Long>()
            }
            DataResult.Loading -> emptyList()
        }
        // The fallback is used only when the stored list gives no valid ID. For example, stored
        // "4, 2,4,x" gives [4, 2]; an empty stored list with fallback [3, 0, 3] gives [3].
        val itemIDs = matchItem.ifEmpty { fallbackItemIDs }
        return itemIDs.filter { it > 0L }.distinct()
    }

    /**
     * 解析逗号分隔的 ID 字符串，只保留去重后的正数 ID。
     */
    internal fun parseIDList(value: String?): List<Long> {
        // Splits on commas, trims each part, and drops parts that are not numbers, are zero or
        // below, or repeat. For example, " 5,abc,-2,5,0,9" gives [5, 9].
        return value
            ?.split(",")
            ?.mapNotNull { it.trim().toLongOrNull() }
            ?.filter { it > 0L }
            ?.distinct()
            ?: emptyList()
    }

    private suspend fun refreshDatesState(dateStrings: Set<String>) {
        // Skips blank strings and refreshes each remaining date in turn, in the set's order.
        dateStrings.filter { it.isNotBlank() }.forEach { dateString ->
            refreshDateState(dateString)
        }
    }

    private fun refreshCurrentDateData() {
        _selectedDate.value?.let { loadDataForDate(it) }
    }

    internal suspend fun buildCalendarItemsForDate(
        dateKey: String,
        wearLogs: List<WearLogModel>
    ): CalendarDateLoadResult {
        // Read through the extras cache, so a stale cached cover or remark is used unless the
        // date's cache was cleared first.
        val extras = loadCalendarDateExtras(dateKey)
        // 封面对应的穿搭记录已不存在时，清除该日期的封面
        val validCoverWearLogId = extras.coverWearLogId?.takeIf { coverID ->
            wearLogs.any { it.ID == coverID }
        }
        if (extras.coverWearLogId != null && validCoverWearLogId == null) {
            // Clears a cover that points to a missing log from storage; the result of that call is
            // not checked.
            calendarExtrasRepository.clearDateCover(dateKey)
        }
        val resolvedExtras = extras.copy(coverWearLogId = validCoverWearLogId)
        // Items are built one at a time, each with its own repository lookup.
        val items = sortWearLogsForCalendar(wearLogs).map { wearLog ->
            buildCalendarItem(wearLog, resolvedExtras.coverWearLogId)
        }
        return CalendarDateLoadResult(items, resolvedExtras)
    }

    private suspend fun loadCalendarDateExtras(dateKey: String): CalendarDateExtras {
        // Returns the cached extras when present, without calling the repository.
        dateExtrasCache[dateKey]?.let { return it }
        // Any non-Success result becomes empty default extras, and those are cached as well, so a
        // failed read persists until the date's cache is cleared.
        val extras = when (val result = calendarExtrasRepository.getDateExtras(dateKey)) {
            is DataResult.Success -> result.data
            else -> CalendarDateExtras()
        }
        dateExtrasCache[dateKey] = extras
        return extras
    }

    private suspend fun buildCalendarItem(
        wearLog: WearLogModel,
        coverWearLogId: Long?
    ): CalendarItemData {
        return try {
            var item: ItemModel? = null
            var matchItem: MatchItemModel? = null
            // A nonzero itemID takes precedence, and the match is looked up only when itemID is 0.
            // When both are 0 there is no lookup and the item has neither an item nor a match.
            if (wearLog.itemID != 0L) {
                val result = itemRepository.getItemById(wearLog.itemID)
                item = if (result is DataResult.Success) result.data else null
            } else if (wearLog.matchID != 0L) {
                val result = matchItemRepository.getMatchById(wearLog.matchID)
                matchItem = if (result is DataResult.Success) result.data else null
            }
            CalendarItemData(
                wearLog,
                item,
                matchItem,
                coverWearLogId != null && wearLog.ID == coverWearLogId
            )
        } catch (e: Exception) {
            Logger.w(
                "CalendarViewModel",
                "获取数据失败：itemID=${wearLog.itemID}, matchID=${wearLog.matchID}",
                e
            )
            CalendarItemData(
                wearLog,
                null,
                null,
                coverWearLogId != null && wearLog.ID == coverWearLogId
            )
        }
    }

    private fun sortWearLogsForCalendar(wearLogs: List<WearLogModel>): List<WearLogModel> {
        if (wearLogs.isEmpty()) {
            return emptyList()
        }
        // Sorts by the saved sortIndex, then entries with a nonzero itemID ahead of itemID 0 (false
        // sorts before true), then by ID. For example, IDs 5 (match) and 3 (item) with equal
        // sortIndex come out as 3, then 5.
        return wearLogs.sortedWith(
            compareBy<WearLogModel>(SortWearLogsBySortIndex, { it.itemID == 0L }, { it.ID })
        )
    }

    private suspend fun copyDateContent(
        sourceDate: String,
        targetDates: List<String>
    ): CalendarBatchCopyResult {
        // loadAllWearLogs throws on a repository error, which aborts the whole copy.
        val sourceLogs = loadAllWearLogs(sourceDate)
        val sourceRemarks = loadCalendarDateExtras(sourceDate)
        if (sourceLogs.isEmpty() && sourceRemarks.remarkText.isNullOrBlank()) {
            throw IllegalStateException(localizedString(context, R.string.core_remaining_no_organizable_content))
        }

        // The source cover is carried over only if it points to one of the source's logs.
        val sourceCoverLog = sourceRemarks.coverWearLogId?.let { coverId ->
            sourceLogs.firstOrNull { it.ID == coverId }
        }
        var copiedDays = 0
        val affectedDates = linkedSetOf<String>()

        // Targets are handled one by one; an exception stops the rest, and the earlier targets
        // keep what was already written.
        targetDates.forEach { targetDate ->
            val existingTargetLogs = loadAllWearLogs(targetDate)
            // Checked before anything is inserted; the cover rule below depends on this value.
            val targetHadOutfitBeforeCopy = existingTargetLogs.any { isVisibleCalendarLog(it) }
            val copiedTargetIds = mutableListOf<Long>()
            var copiedAnyForThisDate = false
            val logsToInsert = mutableListOf<WearLogModel>()
            // Each target gets its own starting index from the repository.
            var nextVisibleSortIndex = getNextCalendarSortIndex(targetDate)

            sourceLogs.forEach { sourceLog ->
                val duplicate = existingTargetLogs.any { duplicate -> isDuplicateLog(sourceLog, duplicate) }
                if (!duplicate) {
                    // Visible logs get consecutive indices from the target's next index, and
                    // hidden logs keep their source index. For example, next index 4 with visible
                    // V1, V2 and hidden H (index 9) gives 4, 5 and 9.
                    val assignedSortIndex = if (isVisibleCalendarLog(sourceLog)) {
                        nextVisibleSortIndex++
                    } else {
                        sourceLog.sortIndex
                    }
                    logsToInsert += buildCopiedWearLog(sourceLog, targetDate, assignedSortIndex)
                    // This list runs parallel to logsToInsert, so the inserted IDs can be matched
                    // to their source logs by position.
                    copiedTargetIds += sourceLog.ID
                }
            }
            var insertedCoverId: Long? = null
            if (logsToInsert.isNotEmpty()) {
                val insertedIds = when (val insertResult = wearLogRepository.insertWearLogs(logsToInsert)) {
                    is DataResult.Success -> insertResult.data
                    is DataResult.Error -> throw insertResult.exception
                    DataResult.Loading -> emptyList()
                }
                if (insertedIds.isNotEmpty()) {
                    if (sourceCoverLog != null) {
                        // For example, copied source IDs [11, 12, 15] with cover 12 give position
                        // 1, so the target's cover becomes the second inserted ID.
                        val insertedIndex = copiedTargetIds.indexOf(sourceCoverLog.ID)
                        if (insertedIndex >= 0) {
                            insertedCoverId = insertedIds.getOrNull(insertedIndex)
                        }
                    }
                    copiedAnyForThisDate = true
                }
            }
            // The remark is copied to every target; the repository's boolean says whether anything
            // was copied.
            val copiedRemark = when (val remarkResult = calendarExtrasRepository.copyDateRemark(sourceDate, targetDate)) {
                is DataResult.Success -> remarkResult.data
                is DataResult.Error -> throw remarkResult.exception
                DataResult.Loading -> false
            }

            // The source cover is only carried over when the target date had no visible outfit yet.
            if (!targetHadOutfitBeforeCopy && insertedCoverId != null) {
                when (val coverResult = calendarExtrasRepository.setDateCover(targetDate, insertedCoverId)) {
                    is DataResult.Success -> copiedAnyForThisDate = true
                    is DataResult.Error -> throw coverResult.exception
                    DataResult.Loading -> Unit
                }
            }

            // A target counts as changed, and is reloaded later, only if it gained logs, a cover
            // or a remark.
            if (copiedAnyForThisDate || copiedRemark) {
                copiedDays += 1
                affectedDates += targetDate
            }
        }
        return CalendarBatchCopyResult(
            changedTargetCount = copiedDays,
            affectedDates = affectedDates
        )
    }

    private suspend fun moveDateContent(sourceDate: String, targetDate: String): CalendarBatchMoveResult {
        val sourceLogs = loadAllWearLogs(sourceDate)
        val sourceExtras = loadCalendarDateExtras(sourceDate)
        // The thrown message is not shown to the user, because moveSelectedDateTo replaces it with
        // the generic move-failed text.
        if (sourceLogs.isEmpty() && sourceExtras.remarkText.isNullOrBlank()) {
            throw IllegalStateException(context.localizedString(R.string.core_remaining_no_organizable_content))
        }

        val targetLogs = loadAllWearLogs(targetDate)
        val targetHadVisibleLogs = targetLogs.any { targetLog -> isVisibleCalendarLog(targetLog) }
        val duplicateLogs = mutableListOf<WearLogModel>()
        val movedLogs = mutableListOf<WearLogModel>()

        // Splits the source logs into those already on the target and those to move.
        sourceLogs.forEach { sourceLog ->
            val isDuplicate = targetLogs.any { targetLog -> isDuplicateLog(sourceLog, targetLog) }
            if (isDuplicate) {
                duplicateLogs += sourceLog
            } else {
                movedLogs += sourceLog
            }
        }

        if (duplicateLogs.isNotEmpty()) {
            // Source logs already present on the target are deleted from the source instead of
            // being moved.
            when (val deleteResult = wearLogRepository.deleteWearLogsByIds(duplicateLogs.map { wearLog -> wearLog.id })) {
                is DataResult.Error -> throw deleteResult.exception
                is DataResult.Success -> Unit
                DataResult.Loading -> Unit
            }
        }

        // Logs are moved by changing their date on the existing objects and then updating them, so
        // they keep their IDs.
        if (movedLogs.isNotEmpty()) {
            var nextVisibleSortIndex = getNextCalendarSortIndex(targetDate)
            movedLogs.forEach { movedLog ->
                movedLog.date = targetDate
                // Visible moved logs are appended after the target's current order; hidden ones
                // keep their sortIndex.
                if (isVisibleCalendarLog(movedLog)) {
                    movedLog.sortIndex = nextVisibleSortIndex
                    nextVisibleSortIndex += 1L
                }
            }
            when (val updateResult = wearLogRepository.updateWearLogs(movedLogs)) {
                is DataResult.Error -> throw updateResult.exception
                is DataResult.Success -> Unit
                DataResult.Loading -> Unit
            }
        }

        val movedRemark = when (val remarkResult = calendarExtrasRepository.moveDateRemark(sourceDate, targetDate)) {
            is DataResult.Success -> remarkResult.data
            DataResult.Loading -> false
            is DataResult.Error -> throw remarkResult.exception
        }

        sourceExtras.coverWearLogId?.let { coverWearLogId ->
            // The cover follows its log only when the target date had no visible logs of its own.
            val movedCover = movedLogs.any { movedLog -> movedLog.id == coverWearLogId }
            if (movedCover && !targetHadVisibleLogs) {
                when (val result = calendarExtrasRepository.setDateCover(targetDate, coverWearLogId)) {
                    is DataResult.Error -> throw result.exception
                    is DataResult.Success -> Unit
                    DataResult.Loading -> Unit
                }
            }
            // The source cover is cleared whenever the source had one, whether or not it moved.
            when (val result = calendarExtrasRepository.clearDateCover(sourceDate)) {
                is DataResult.Error -> throw result.exception
                is DataResult.Success -> Unit
                DataResult.Loading -> Unit
            }
        }

        // The three arguments are: something was moved, some duplicates were dropped, and the
        // dates to reload.
        return CalendarBatchMoveResult(
            movedLogs.isNotEmpty() || movedRemark,
            duplicateLogs.isNotEmpty(),
            LinkedHashSet<String>().apply {
                add(sourceDate)
                // The target is reloaded when logs or a remark moved, or when the source had a
                // cover.
                if (movedLogs.isNotEmpty() || movedRemark || sourceExtras.coverWearLogId != null) {
                    add(targetDate)
                }
            }
        )
    }

    private suspend fun loadAllWearLogs(date: String): List<WearLogModel> {
        // Visible logs come first, sorted by sortIndex, and hidden ones follow, sorted by id. For
        // example, visible logs with indices 2 and 0 and hidden logs with ids 30 and 10 come out
        // as index 0, index 2, id 10, id 30.
        return when (val result = wearLogRepository.getAllWearLogsForDate(date)) {
            is DataResult.Success -> result.data.sortedWith(
                compareBy(
                    { !isVisibleCalendarLog(it) },
                    { if (isVisibleCalendarLog(it)) it.sortIndex else it.id }
                )
            )
            is DataResult.Error -> throw result.exception
            DataResult.Loading -> emptyList()
        }
    }

    private suspend fun getNextCalendarSortIndex(date: String): Long {
        // The repository value is widened to Long; an Error is thrown and Loading counts as 0.
        return when (val result = wearLogRepository.getNextCalendarSortIndex(date)) {
            is DataResult.Success -> result.data.toLong()
            is DataResult.Error -> throw result.exception
            DataResult.Loading -> 0L
        }
    }

    private fun isWearPhotoLog(wearLog: WearLogModel): Boolean {
        // A log counts as a photo when its type equals 3, or when it has no item, no match and a
        // non-blank image name.
        return wearLog.type == 3 ||
            (wearLog.itemID == 0L && wearLog.matchID == 0L && !wearLog.imageName.isNullOrBlank())
    }

    private fun isVisibleCalendarLog(wearLog: WearLogModel): Boolean {
        // Hidden logs and logs tied to a related match are not visible. This decides both who gets
        // new sort indices and whether a target already had an outfit.
        return !wearLog.invisible && wearLog.relatedMatchID.isNullOrBlank()
    }


    private fun isDuplicateLog(sourceLog: WearLogModel, targetLog: WearLogModel): Boolean {
        val sourceIsPhotoLog = isWearPhotoLog(sourceLog)
        val targetIsPhotoLog = isWearPhotoLog(targetLog)
        // A photo log never duplicates a non-photo log, and two photo logs match by image name.
        // Two logs without a match need the same positive itemID and matching relatedMatchID,
        // where null and blank count as equal. Logs with a match need the same positive matchID.
        // For example, itemID 4 with relatedMatchID "" matches itemID 4 with null, but not itemID
        // 4 with "7".
        return when {
            sourceIsPhotoLog || targetIsPhotoLog -> {
                sourceIsPhotoLog &&
                    targetIsPhotoLog &&
                    sourceLog.imageName == targetLog.imageName
            }
            sourceLog.matchID <= 0L && targetLog.matchID <= 0L -> {
                sourceLog.itemID > 0L && targetLog.itemID > 0L &&
                    sourceLog.itemID == targetLog.itemID &&
                    (
                        (sourceLog.relatedMatchID.isNullOrBlank() && targetLog.relatedMatchID.isNullOrBlank()) ||
                            sourceLog.relatedMatchID == targetLog.relatedMatchID
                        )
            }
            else -> {
                sourceLog.matchID > 0L && targetLog.matchID > 0L &&
                    sourceLog.matchID == targetLog.matchID
            }
        }
    }

    private fun buildCopiedWearLog(
        source: WearLogModel,
        targetDate: String,
        sortIndex: Long,
    ): WearLogModel {
        // Fields are copied by position with the date and sortIndex replaced; the source's ID is
        // not copied.
        return WearLogModel(
            source.itemID,
            source.diaryID,
            source.matchID,
            targetDate,
            source.weather,
            source.invisible,
            source.relatedMatchID,
            source.type,
            source.imageName,
            sortIndex,
        ).apply {
            // The wardrobe and user come from the source, and the creation time is set to now.
            wardrobeID = source.wardrobeID
            userID = source.userID
            createDate = TimeUtils.getCurrentTimestampMillis()
        }
    }

    private fun normalizeLogLayoutColumns(logColumns: Int): Int {
        // Only 2 stays 2; every other input, such as 0, 4 or -1, becomes 3.
        return if (logColumns == 2) 2 else 3
    }
}
