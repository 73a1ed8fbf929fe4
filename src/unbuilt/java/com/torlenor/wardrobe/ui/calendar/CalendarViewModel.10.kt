package com.torlenor.wardrobe.ui.calendar

import androidx.lifecycle.ViewModel
import com.torlenor.wardrobe.data.model.WearLogModel
import com.torlenor.wardrobe.utils.TimeUtils

// Helpers that decide whether two wear logs are duplicates, build a copy of a wear log for
// another date, and normalise a column count.
class CalendarViewModel : ViewModel() {

    companion object

    private fun isDuplicateLog(sourceLog: WearLogModel, targetLog: WearLogModel): Boolean {
        val sourceIsPhotoLog = isWearPhotoLog(sourceLog)
        val targetIsPhotoLog = isWearPhotoLog(targetLog)
        return when {
            // A photo log is only ever a duplicate of another photo log with the same image name;
            // it never matches an item or match log.
            sourceIsPhotoLog || targetIsPhotoLog -> {
                sourceIsPhotoLog &&
                    targetIsPhotoLog &&
                    sourceLog.imageName == targetLog.imageName
            }
            // Neither log is a match, so they count as duplicates only for the same positive item
            // and the same related match, where null and blank related matches are treated as
            // equal.
            sourceLog.matchID <= 0L && targetLog.matchID <= 0L -> {
                sourceLog.itemID > 0L && targetLog.itemID > 0L &&
                    sourceLog.itemID == targetLog.itemID &&
                    (
                        (sourceLog.relatedMatchID.isNullOrBlank() && targetLog.relatedMatchID.isNullOrBlank()) ||
                            sourceLog.relatedMatchID == targetLog.relatedMatchID
                        )
            }
            else -> {
                // At least one log carries a match, so both must have the same positive match ID.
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
            wardrobeID = source.wardrobeID
            userID = source.userID
            // The copy gets a fresh creation time instead of the source's, while its date and sort
            // index come from the caller.
            createDate = TimeUtils.getCurrentTimestampMillis()
        }
    }

    private fun normalizeLogLayoutColumns(logColumns: Int): Int {
        // Any value other than 2, including 0 or negatives, falls back to 3 columns.
        return if (logColumns == 2) 2 else 3
    }
}
