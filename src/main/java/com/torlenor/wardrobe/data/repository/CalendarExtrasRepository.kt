/*
 * Reads and writes per-date calendar extras, a text remark and a cover wear log, for whichever
 * wardrobe WardrobeManager reports as current. Every public method runs inside safeCall, so DAO
 * failures come back as DataResult.Error instead of being thrown. All remark writes go through
 * writeRemark. It deletes the date's row for blank text; otherwise it fetches the existing row or
 * builds one stamped with the wardrobe and creation time, sets the text, and passes the row to
 * insert. setDateCover follows the same fetch-or-create pattern for covers.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.CalendarCoverModel
import com.torlenor.wardrobe.data.model.CalendarRemarkModel
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.utils.TimeUtils
import javax.inject.Inject
import javax.inject.Singleton

/** A date's remark text and the wear log chosen as its cover, both optional. */
data class CalendarDateExtras(
    val remarkText: String? = null,
    val coverWearLogId: Long? = null
)

/** Per-date remarks and covers of the current wardrobe's calendar. */
@Singleton
class CalendarExtrasRepository @Inject constructor(
    private val database: WardrobeDatabase,
    private val wardrobeManager: WardrobeManager
) {
    /**
     * These are getters, not stored values, so the DAOs and the wardrobe ID are looked up again on
     * every use; a wardrobe switch applies to the next call.
     */
    private val remarkDao get() = database.calendarRemarkDao()
    private val coverDao get() = database.calendarCoverDao()
    private val wardrobeId: Long get() = wardrobeManager.getCurrentWardrobeID()

    /**
     * Blank remark text and a cover wear log ID of zero or less are both reported as null, so the
     * caller sees an empty extra for either.
     */
    suspend fun getDateExtras(date: String): DataResult<CalendarDateExtras> = safeCall {
        CalendarDateExtras(
            remarkText = remarkDao.getByWardrobeAndDate(wardrobeId, date)?.content?.takeIf { it.isNotBlank() },
            coverWearLogId = coverDao.getByWardrobeAndDate(wardrobeId, date)?.wearLogID?.takeIf { it > 0 }
        )
    }

    /**
     * The dates come back as a set, so repeats from the DAO collapse; start and end are passed to
     * the DAO as given.
     */
    suspend fun getRemarkDatesInRange(startDate: String, endDate: String): DataResult<Set<String>> =
        safeCall { remarkDao.getRemarkDatesInRange(wardrobeId, startDate, endDate).toSet() }

    /** A null or blank [content] removes the date's remark. */
    suspend fun saveDateRemark(date: String, content: String?): DataResult<Unit> = safeCall { writeRemark(date, content) }

    /** Returns whether the source date had a remark to copy. */
    suspend fun copyDateRemark(sourceDate: String, targetDate: String): DataResult<Boolean> = safeCall {
        val content = remarkDao.getByWardrobeAndDate(wardrobeId, sourceDate)?.content?.takeIf { it.isNotBlank() }
        // A missing or blank source remark copies nothing and leaves the target date as it was.
        content?.let { writeRemark(targetDate, it) }
        content != null
    }

    /** Moves the remark to [targetDate]; returns whether there was one. */
    suspend fun moveDateRemark(sourceDate: String, targetDate: String): DataResult<Boolean> = safeCall {
        val content = remarkDao.getByWardrobeAndDate(wardrobeId, sourceDate)?.content?.takeIf { it.isNotBlank() }
        content?.let {
            // The source is deleted only after the target has been written; without a source
            // remark, neither date changes.
            writeRemark(targetDate, it)
            remarkDao.deleteByWardrobeAndDate(wardrobeId, sourceDate)
        }
        content != null
    }

    suspend fun setDateCover(date: String, wearLogId: Long): DataResult<Unit> = safeCall {
        val now = TimeUtils.getCurrentTimestampMillis()
        // Reusing the date's existing cover row keeps its creation time; a new row gets the
        // current wardrobe and now as its creation time.
        val cover = coverDao.getByWardrobeAndDate(wardrobeId, date)
            ?: CalendarCoverModel(date = date).apply { wardrobeID = this@CalendarExtrasRepository.wardrobeId; createDate = now }
        cover.wearLogID = wearLogId
        cover.updatedAt = now
        coverDao.insert(cover)
    }

    suspend fun clearDateCover(date: String): DataResult<Unit> = safeCall { coverDao.deleteByWardrobeAndDate(wardrobeId, date) }

    /**
     * Shared by save, copy and move. Example: content "  " deletes the date's row, while "rainy"
     * sets the text and updatedAt on the existing row, or on a new one.
     */
    private suspend fun writeRemark(date: String, content: String?) {
        if (content.isNullOrBlank()) {
            remarkDao.deleteByWardrobeAndDate(wardrobeId, date)
            return
        }
        val now = TimeUtils.getCurrentTimestampMillis()
        val remark = remarkDao.getByWardrobeAndDate(wardrobeId, date)
            ?: CalendarRemarkModel(date = date).apply { wardrobeID = this@CalendarExtrasRepository.wardrobeId; createDate = now }
        remark.content = content
        remark.updatedAt = now
        remarkDao.insert(remark)
    }
}
