package com.torlenor.wardrobe.ui.calendar

import android.content.Context
import androidx.lifecycle.ViewModel
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.WearLogModel
import com.torlenor.wardrobe.data.repository.CalendarExtrasRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.WearLogRepository
import com.torlenor.wardrobe.localization.localizedString
import java.util.LinkedHashSet

class CalendarViewModel(
    private val context: Context,
    private val wearLogRepository: WearLogRepository,
    private val calendarExtrasRepository: CalendarExtrasRepository
) : ViewModel() {

    /**
     * Moves one date's logs, remark and cover onto another date. A source log that duplicates a
     * target log is deleted rather than moved. Throws when the source has neither logs nor a
     * non-blank remark.
     */
    private suspend fun moveDateContent(sourceDate: String, targetDate: String): CalendarBatchMoveResult {
        val sourceLogs = loadAllWearLogs(sourceDate)
        val sourceExtras = loadCalendarDateExtras(sourceDate)
        if (sourceLogs.isEmpty() && sourceExtras.remarkText.isNullOrBlank()) {
            throw IllegalStateException(context.localizedString(R.string.core_remaining_no_organizable_content))
        }

        val targetLogs = loadAllWearLogs(targetDate)
        // Captured before any log is moved, so the cover decision below sees only the target's own
        // visible logs.
        val targetHadVisibleLogs = targetLogs.any { targetLog -> isVisibleCalendarLog(targetLog) }
        val duplicateLogs = mutableListOf<WearLogModel>()
        val movedLogs = mutableListOf<WearLogModel>()

        sourceLogs.forEach { sourceLog ->
            val isDuplicate = targetLogs.any { targetLog -> isDuplicateLog(sourceLog, targetLog) }
            if (isDuplicate) {
                duplicateLogs += sourceLog
            } else {
                movedLogs += sourceLog
            }
        }

        if (duplicateLogs.isNotEmpty()) {
            // Deleting duplicates first means a failure here aborts before any log changes date.
            when (val deleteResult = wearLogRepository.deleteWearLogsByIds(duplicateLogs.map { wearLog -> wearLog.id })) {
                is DataResult.Error -> throw deleteResult.exception
                is DataResult.Success -> Unit
                DataResult.Loading -> Unit
            }
        }

        if (movedLogs.isNotEmpty()) {
            // Moved visible logs are appended after the target's existing order. Hidden and
            // related logs keep their old sortIndex.
            var nextVisibleSortIndex = getNextCalendarSortIndex(targetDate)
            movedLogs.forEach { movedLog ->
                movedLog.date = targetDate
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

        // A Loading result counts as no remark moved.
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
            // The source cover is cleared even when it was not carried over, because the source no
            // longer holds that log.
            when (val result = calendarExtrasRepository.clearDateCover(sourceDate)) {
                is DataResult.Error -> throw result.exception
                is DataResult.Success -> Unit
                DataResult.Loading -> Unit
            }
        }

        return CalendarBatchMoveResult(
            movedLogs.isNotEmpty() || movedRemark,
            duplicateLogs.isNotEmpty(),
            LinkedHashSet<String>().apply {
                add(sourceDate)
                if (movedLogs.isNotEmpty() || movedRemark || sourceExtras.coverWearLogId != null) {
                    add(targetDate)
                }
            }
        )
    }

    private suspend fun loadAllWearLogs(date: String): List<WearLogModel> {
        // Visible logs come first, ordered by sortIndex. The rest follow, ordered by id.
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
        return when (val result = wearLogRepository.getNextCalendarSortIndex(date)) {
            is DataResult.Success -> result.data.toLong()
            is DataResult.Error -> throw result.exception
            // Loading yields 0, so moved logs would start numbering from zero.
            DataResult.Loading -> 0L
        }
    }

    private fun isWearPhotoLog(wearLog: WearLogModel): Boolean {
        // Type 3, or a log with an image but no item and no match, counts as a wear photo.
        return wearLog.type == 3 ||
            (wearLog.itemID == 0L && wearLog.matchID == 0L && !wearLog.imageName.isNullOrBlank())
    }

    private fun isVisibleCalendarLog(wearLog: WearLogModel): Boolean {
        // A log tied to a related match is hidden from the calendar even when it is not marked
        // invisible.
        return !wearLog.invisible && wearLog.relatedMatchID.isNullOrBlank()
    }
}
