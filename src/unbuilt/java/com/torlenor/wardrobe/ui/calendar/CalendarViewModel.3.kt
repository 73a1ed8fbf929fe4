package com.torlenor.wardrobe.ui.calendar

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.CalendarExtrasRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.WearLogRepository
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.Logger
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Calendar
import kotlinx.coroutines.launch

class CalendarViewModel(application: Application) : ViewModel() {
    private val context: Context = application.applicationContext // 上下文
    private val wearLogRepository = WearLogRepository(application) // 穿戴记录仓库
    private val calendarExtrasRepository = CalendarExtrasRepository(application) // 日历备注与封面仓库

    // LiveData
    private val _selectedDate = MutableLiveData<LocalDate>() // 选中日期
    private val _currentMonth = MutableLiveData<YearMonth>() // 当前月份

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
        // Moving a date onto itself is rejected before any repository work starts.
        if (targetDate.isBlank() || targetDate == currentDate) {
            callback(false, localizedString(context, R.string.core_remaining_select_other_date))
            return
        }

        viewModelScope.launch {
            try {
                val moveResult = moveDateContent(currentDate, targetDate)
                // Refresh every date the move touched, usually both source and target, not just
                // the selected one.
                refreshDatesState(moveResult.affectedDates)

                // Order matters: the mixed case (some moved, some duplicates skipped) must be
                // tested before either single flag.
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
                // Success is reported even if nothing moved; the message carries the detail.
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
                // Logs are deleted first, then the remark and cover; any Error is rethrown, so a
                // later step never runs after an earlier failure, and steps already done are not
                // rolled back.
                val deleteResult = wearLogRepository.deleteWearLogsByDate(currentWardrobeId, dateString)
                if (deleteResult is DataResult.Error) {
                    throw deleteResult.exception
                }

                // Saving a null remark is what clears the remark for this date.
                val saveRemarkResult = calendarExtrasRepository.saveDateRemark(dateString, null)
                if (saveRemarkResult is DataResult.Error) {
                    throw saveRemarkResult.exception
                }

                val clearCoverResult = calendarExtrasRepository.clearDateCover(dateString)
                if (clearCoverResult is DataResult.Error) {
                    throw clearCoverResult.exception
                }

                refreshDatesState(setOf(dateString))
                callback(true, localizedString(context, R.string.core_remaining_clear_succeeded))
            } catch (e: Exception) {
                Logger.e("CalendarViewModel", "清空日历内容失败", e)
                callback(false, localizedString(context, R.string.core_remaining_clear_failed))
            }
        }
    }

    fun selectDateFromPicker(selectedTimestamp: Long) {
        // The picker timestamp is read in the device's default time zone, so the day taken is the
        // local calendar day of that instant.
        val cal = Calendar.getInstance()
        cal.timeInMillis = selectedTimestamp

        // Calendar.MONTH counts from 0 and LocalDate counts from 1, so add 1; e.g. MONTH 0 becomes
        // January (1).
        val date = java.time.LocalDate.of(
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH) + 1,
            cal.get(Calendar.DAY_OF_MONTH)
        )

        selectDate(date)
        // The displayed month follows the picked date, so choosing a day in another month also
        // switches the month shown.
        _currentMonth.value = YearMonth.from(date)
    }
}
