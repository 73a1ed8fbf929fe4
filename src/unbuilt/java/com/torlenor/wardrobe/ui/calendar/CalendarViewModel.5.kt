package com.torlenor.wardrobe.ui.calendar

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.WeatherInfoModel
import com.torlenor.wardrobe.data.repository.CalendarDateExtras
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.WearLogRepository
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.Logger
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

/**
 * 日历视图ViewModel
 * 管理日历数据和操作
 */

class CalendarViewModel(private val context: Context) : ViewModel() {

    private val wearLogRepository = WearLogRepository()
    private val _wardrobeData = MutableLiveData<List<CalendarItemData>>()

    private val _selectedDate = MutableLiveData<LocalDate>(
        LocalDate.now() // 默认选择今天
    )
    // 扩展缓存数据
    private val hasDataCache = mutableMapOf<String, Boolean>()
    /**
     * Caches are keyed by "yyyy-MM-dd" date strings.
     */
    private val wearLogDateCache = mutableSetOf<String>()
    private val remarkDateCache = mutableSetOf<String>()
    private val weatherInfoCache = mutableMapOf<String, WeatherInfoModel>()
    private val dateDataCache = mutableMapOf<String, List<CalendarItemData>>()
    private val dateExtrasCache = mutableMapOf<String, CalendarDateExtras>()

    /**
     * 清除所有缓存数据
     */
    fun clearCache() {
        dateDataCache.clear()
        hasDataCache.clear()
        dateExtrasCache.clear()
        wearLogDateCache.clear()
        remarkDateCache.clear()
        weatherInfoCache.clear()
        // The repository keeps its own calendar cache, so both layers must be cleared or stale
        // data would come back on the next load.
        wearLogRepository.clearCalendarCache()
    }

    /**
     * 只清除指定日期的缓存数据
     */
    fun clearCacheForDate(dateString: String) {
        // weatherInfoCache is left as is for a single date; only clearCache empties it.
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
        // A null date becomes an empty string and is rejected as blank before any repository call.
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
                // Loading is not a final result, so the callback is not called for it.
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
        // An empty or one-item list cannot change order, so it reports success without touching
        // storage.
        if (orderedWearLogIds.size <= 1) {
            callback(true, null)
            return
        }

        val selectedDate = _selectedDate.value
        if (selectedDate == null) {
            callback(false, localizedString(context, R.string.core_remaining_no_date_selected))
            return
        }

        // This key format must match the "yyyy-MM-dd" keys used by the caches and the repository,
        // or lookups miss.
        val dateString = selectedDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        // The reorder is applied in memory first so the UI updates at once. The save below is
        // optimistic.
        val orderedItems = applyCalendarSortOrderInMemory(dateString, orderedWearLogIds)
        if (orderedItems == null) {
            callback(false, localizedString(context, R.string.core_remaining_sort_data_expired))
            return
        }

        viewModelScope.launch {
            when (val result = wearLogRepository.updateSortOrderForWearLogs(orderedItems.map { it.wearLog })) {
                is DataResult.Success -> {
                    // Only the repository cache is dropped here. The local dateDataCache already
                    // holds the new order, so it is kept.
                    wearLogRepository.clearCalendarCacheForDate(dateString)
                    callback(true, null)
                }
                is DataResult.Error -> {
                    // On a failed save, the in-memory order already differs from storage.
                    // Refreshing reloads the stored order to undo it.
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
        // Prefer the per-date cache. Fall back to the visible list only when the date is the
        // selected one. For any other uncached date the list is empty, so any non-empty order
        // fails the size check below.
        val currentItems = dateDataCache[dateString]
            ?: if (_selectedDate.value?.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) == dateString) {
                _wardrobeData.value.orEmpty()
            } else {
                emptyList()
            }

        val itemMap = currentItems.associateBy { it.wearLog.ID }
        val orderedItems = orderedWearLogIds.mapNotNull { itemMap[it] }
        // Any id not found in the cached list, any duplicate id, or a cached item missing from the
        // new order makes the sizes differ. Treat that as stale data and change nothing. For
        // example, 3 cached items with ids [7, 9] gives 2 ≠ 3, so the result is null.
        if (orderedItems.size != currentItems.size) {
            return null
        }

        // Indices are written into the shared wearLog objects themselves, so the cached list and
        // the displayed list see the new order before the repository save runs.
        orderedItems.forEachIndexed { index, item ->
            item.wearLog.sortIndex = index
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
     * Saves the chosen matches as wear logs on the given date, then refreshes that date's state
     * before reporting success.
     */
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
            // The try also covers exceptions thrown by resolveRelatedItemIDs, which happen outside
            // the DataResult flow. The caller still gets a failure callback.
            try {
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

}
