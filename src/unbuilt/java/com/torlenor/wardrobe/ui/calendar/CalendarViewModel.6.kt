package com.torlenor.wardrobe.ui.calendar

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.WearLogRepository
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.Logger
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

class CalendarViewModel(
    private val itemRepository: ItemRepository,
    private val wearLogRepository: WearLogRepository,
    private val context: Context,
    private val weatherService: WardrobeWeatherService = DefaultWardrobeWeatherService(context)
) : ViewModel() {

    // 当前选中的日期
    private val _selectedDate = MutableLiveData<LocalDate>()
    val selectedDate: LiveData<LocalDate> = _selectedDate

    // 当前月份
    private val _currentMonth = MutableLiveData<YearMonth>()
    val currentMonth: LiveData<YearMonth> = _currentMonth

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
                // The related item IDs are resolved from the match first; fallbackItemIDs is
                // passed along for resolveRelatedItemIDs to use.
                val itemIDs = resolveRelatedItemIDs(matchID, fallbackItemIDs)
                when (val result = wearLogRepository.replaceItemLogsWithCalendarMatch(
                    dateString = dateString,
                    matchID = matchID,
                    relatedItemIDs = itemIDs,
                    selectedWearLogIDs = selectedWearLogIDs
                )) {
                    is DataResult.Success -> {
                        // The date is refreshed only on success and before the callback, so the
                        // caller reads state that already holds the new match.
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
        val dateString = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        // Weather is cleared before the date changes, so observers never see the old date's
        // weather next to the new date.
        updateSelectedWeather(null)
        _selectedDate.value = date
        // The month follows the chosen date, so a date in another month also moves the displayed
        // month.
        _currentMonth.value = YearMonth.from(date)
        viewModelScope.launch {
            // The date state is refreshed before the weather and before the optional callback, so
            // the callback sees both already updated.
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
                        if (savedCount <= 0) {
                            callback(
                                false,
                                localizedString(
                                    context,
                                    R.string.core_remaining_no_wear_photos_saved
                                ),
                                0
                            )
                            // A non-positive saved count counts as failure: the callback gets
                            // false with a message and zero, and no cache clear or reload happens.
                            return@launch
                        }
                        // The cached state for this date is cleared before reloading, so the
                        // reload reads the new photo logs instead of stale data.
                        clearCacheForDate(dateString)
                        loadDataForDateSync(
                            LocalDate.parse(dateString, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                        )
                        callback(true, null, savedCount)
                    }

                    is DataResult.Error -> {
                        Logger.e("CalendarViewModel", "保存穿着照失败", result.exception)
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
        // Thrown exceptions are caught here and reported through the callback as a failed delete.
        viewModelScope.launch {
            try {
                when (val result = wearLogRepository.deleteCalendarItem(calendarItem)) {
                    is DataResult.Success -> {
                        refreshDateState(calendarItem.dateString)
                        callback(true, null)
                    }

                    is DataResult.Error -> {
                        // Delete failures use a generic localized message; this path and the catch
                        // below log nothing.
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
        // Non-positive IDs are dropped and repeats removed, so [3, 0, 3, -1] becomes [3] before
        // the repository is called.
        val normalizedIDs = selectedWearLogIDs
            .filter { it > 0L }
            .distinct()
        // When no valid ID remains, the callback runs synchronously with false and zero, and the
        // repository is never called.
        if (normalizedIDs.isEmpty()) {
            callback(
                false,
                localizedString(context, R.string.core_remaining_delete_record_not_found),
                0
            )
            return
        }
        viewModelScope.launch {
            // This path has no try/catch, unlike the other repository calls here, so a thrown
            // exception never reaches the callback.
            when (val result = wearLogRepository.deleteCalendarLogsByIds(normalizedIDs, dateString)) {
                is DataResult.Success -> {
                    refreshDateState(dateString)
                    // The reported count comes from the repository result, not from the size of
                    // normalizedIDs.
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

}
