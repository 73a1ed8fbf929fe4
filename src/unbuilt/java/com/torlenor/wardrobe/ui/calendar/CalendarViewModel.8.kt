package com.torlenor.wardrobe.ui.calendar

import android.content.Context
import androidx.lifecycle.ViewModel
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.WearLogModel
import com.torlenor.wardrobe.data.repository.CalendarExtrasRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.WearLogRepository
import com.torlenor.wardrobe.localization.localizedString

class CalendarViewModel(
    private val context: Context,
    private val wearLogRepository: WearLogRepository,
    private val calendarExtrasRepository: CalendarExtrasRepository,
) : ViewModel() {

    /**
     * Copies each source date's wear logs and remark onto every target date, skipping logs the
     * target already has; fails before touching any target if the source has neither logs nor a
     * non-blank remark.
     */
    private suspend fun copyDateContent(
        sourceDate: String,
        targetDates: List<String>
    ): CalendarBatchCopyResult {
        val sourceLogs = loadAllWearLogs(sourceDate)
        val sourceRemarks = loadCalendarDateExtras(sourceDate)
        if (sourceLogs.isEmpty() && sourceRemarks.remarkText.isNullOrBlank()) {
            throw IllegalStateException(localizedString(context, R.string.core_remaining_no_organizable_content))
        }

        val sourceCoverLog = sourceRemarks.coverWearLogId?.let { coverId ->
            sourceLogs.firstOrNull { it.ID == coverId }
        }
        var copiedDays = 0
        val affectedDates = linkedSetOf<String>()

        targetDates.forEach { targetDate ->
            val existingTargetLogs = loadAllWearLogs(targetDate)
            // Checked before inserting, so the copied logs themselves never count as an existing
            // outfit.
            val targetHadOutfitBeforeCopy = existingTargetLogs.any { isVisibleCalendarLog(it) }
            val copiedTargetIds = mutableListOf<Long>()
            var copiedAnyForThisDate = false
            val logsToInsert = mutableListOf<WearLogModel>()
            var nextVisibleSortIndex = getNextCalendarSortIndex(targetDate)

            sourceLogs.forEach { sourceLog ->
                val duplicate = existingTargetLogs.any { duplicate -> isDuplicateLog(sourceLog, duplicate) }
                if (!duplicate) {
                    val assignedSortIndex = if (isVisibleCalendarLog(sourceLog)) {
                        // Visible copies are appended after the target's existing visible logs,
                        // e.g. a next index of 3 and two visible source logs gives 3 and 4; hidden
                        // logs keep their source index.
                        nextVisibleSortIndex++
                    } else {
                        sourceLog.sortIndex
                    }
                    logsToInsert += buildCopiedWearLog(sourceLog, targetDate, assignedSortIndex)
                    copiedTargetIds += sourceLog.ID
                }
            }
            var insertedCoverId: Long? = null
            if (logsToInsert.isNotEmpty()) {
                val insertedIds = when (val insertResult = wearLogRepository.insertWearLogs(logsToInsert)) {
                    is DataResult.Success -> insertResult.data
                    is DataResult.Error -> throw insertResult.exception
                    // A loading result inserts nothing for this date instead of failing the whole
                    // copy.
                    DataResult.Loading -> emptyList()
                }
                if (insertedIds.isNotEmpty()) {
                    if (sourceCoverLog != null) {
                        // Inserted ids line up with logsToInsert order, and copiedTargetIds is
                        // filled in that same order, so the cover's position in copiedTargetIds
                        // picks its new id; a cover skipped as a duplicate yields -1 and no cover.
                        val insertedIndex = copiedTargetIds.indexOf(sourceCoverLog.ID)
                        if (insertedIndex >= 0) {
                            insertedCoverId = insertedIds.getOrNull(insertedIndex)
                        }
                    }
                    copiedAnyForThisDate = true
                }
            }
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

            // A day counts once, whether it gained logs, a cover, a remark or several; a target
            // listed twice is counted twice but kept once in affectedDates.
            if (copiedAnyForThisDate || copiedRemark) {
                copiedDays += 1
                affectedDates += targetDate
            }
        }
        return CalendarBatchCopyResult(
            copiedDays = copiedDays,
            affectedDates = affectedDates
        )
    }
}
