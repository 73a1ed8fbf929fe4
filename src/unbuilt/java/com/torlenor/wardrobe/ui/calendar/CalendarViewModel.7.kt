package com.torlenor.wardrobe.ui.calendar

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.WearLogModel
import com.torlenor.wardrobe.data.repository.CalendarDateExtras
import com.torlenor.wardrobe.data.repository.CalendarExtrasRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.data.repository.MatchItemRepository
import com.torlenor.wardrobe.data.repository.WearPhotoLimitExceededException
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.Logger
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class CalendarViewModel(private val context: Context) : ViewModel() {

    private val itemRepository = ItemRepository()
    private val matchItemRepository = MatchItemRepository()
    private val calendarExtrasRepository = CalendarExtrasRepository()

    // 缓存管理
    private val dateExtrasCache = mutableMapOf<String, CalendarDateExtras>()

    // 当前选中的日期
    private val _selectedDate = MutableLiveData<LocalDate>()

    private fun wearPhotoSaveErrorMessage(exception: Throwable): String {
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
    private suspend fun refreshDateState(dateString: String) {
        clearCacheForDate(dateString)
        // Keys must be in yyyy-MM-dd form. Any other format throws here after the cache has
        // already been cleared.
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
        // A failed or loading lookup, or a null or blank relatedItemIDs, yields an empty list,
        // which makes the caller fall back to fallbackItemIDs.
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
        val itemIDs = matchItem.ifEmpty { fallbackItemIDs }
        // The fallback list is not pre-filtered, so non-positive IDs and duplicates are removed
        // here for both sources.
        return itemIDs.filter { it > 0L }.distinct()
    }

    /**
     * 解析逗号分隔的 ID 字符串，只保留去重后的正数 ID。
     */
    private fun parseIDList(value: String?): List<Long> {
        // For example, " 3,abc,0,3,-2,7" gives [3, 7]. Unparsable, zero and negative entries are
        // dropped, and first-seen order is kept.
        return value
            ?.split(",")
            ?.mapNotNull { it.trim().toLongOrNull() }
            ?.filter { it > 0L }
            ?.distinct()
            ?: emptyList()
    }

    private suspend fun refreshDatesState(dateStrings: Set<String>) {
        // Blank keys are skipped because they would fail to parse.
        dateStrings.filter { it.isNotBlank() }.forEach { dateString ->
            refreshDateState(dateString)
        }
    }

    private fun refreshCurrentDateData() {
        // Does nothing until a date has been selected.
        _selectedDate.value?.let { loadDataForDate(it) }
    }

    private suspend fun buildCalendarItemsForDate(
        dateKey: String,
        wearLogs: List<WearLogModel>
    ): CalendarDateLoadResult {
        val extras = loadCalendarDateExtras(dateKey)
        // 封面对应的穿搭记录已不存在时，清除该日期的封面
        val validCoverWearLogId = extras.coverWearLogId?.takeIf { coverID ->
            wearLogs.any { it.ID == coverID }
        }
        if (extras.coverWearLogId != null && validCoverWearLogId == null) {
            calendarExtrasRepository.clearDateCover(dateKey)
        }
        val resolvedExtras = extras.copy(coverWearLogId = validCoverWearLogId)
        val items = sortWearLogsForCalendar(wearLogs).map { wearLog ->
            buildCalendarItem(wearLog, resolvedExtras.coverWearLogId)
        }
        return CalendarDateLoadResult(items, resolvedExtras)
    }

    private suspend fun loadCalendarDateExtras(dateKey: String): CalendarDateExtras {
        // Cached extras are returned without a repository call, so refreshDateState must clear the
        // cache before reloading, or stale cover data would come back.
        dateExtrasCache[dateKey]?.let { return it }
        // A failed or loading result falls back to default extras, and that default is also cached
        // until the date is cleared.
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
            // itemID takes precedence. matchID is looked up only when itemID is 0, and a log with
            // both at 0 gets neither.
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
        // Sorts entries with a nonzero itemID ahead of itemID 0 (false sorts before true), then by
        // ID within each group. For example, IDs 5 (match) and 3 (item) come out as 3, then 5.
        return wearLogs.sortedWith(
            compareBy<WearLogModel>({ it.itemID == 0L }, { it.ID })
        )
    }

}
