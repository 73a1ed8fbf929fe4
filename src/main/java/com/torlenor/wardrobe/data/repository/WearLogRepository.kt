/*
 * Keeps the wear logs of the current wardrobe's calendar and the date covers that point at them.
 * Every query and insert uses the wardrobe ID that WardrobeManager reports at the moment of the
 * call. Reads of a date's calendar logs go through an in-memory cache keyed by date string, and
 * every write clears either the whole cache or the dates it touched. Multi-row writes run in Room
 * transactions so that existence checks and the next sort index see the rows inserted earlier in
 * the same call. Every public method wraps its work in safeCall, so a thrown exception comes back
 * as a DataResult error.
 */
package com.torlenor.wardrobe.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.torlenor.wardrobe.data.dao.WearLogDao
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.CalendarCoverModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.WearLogModel
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.calendar.CalendarItemData
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.TimeUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/** A match to log on a calendar date, with the items it is made of. */
data class CalendarMatchLogInput(val matchID: Long, val relatedItemIDs: List<Long>)

/** Counts of a batch delete: IDs asked for and rows actually removed. */
data class CalendarLogDeleteResult(val selectedCount: Int, val deletedCount: Int)

/**
 * Thrown by addWearPhotoLogs before any file is copied; safeCall then turns it into an error
 * result that carries the limit.
 */
class WearPhotoLimitExceededException(val maxPhotoCount: Int) : IllegalStateException("wear photo limit $maxPhotoCount")

/**
 * Wear logs of the current wardrobe's calendar. Item logs have itemID, match logs matchID; the item
 * logs written for a match carry its ID in relatedMatchID and are not shown as calendar entries.
 */
@Singleton
class WearLogRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val database: WardrobeDatabase,
    private val wearLogDao: WearLogDao,
    private val wardrobeManager: WardrobeManager
) : BaseRepository<WearLogModel, WearLogDao>(wearLogDao) {

    /**
     * TYPE_WEAR_PHOTO is the type value written on photo logs and counted against
     * MAX_WEAR_PHOTOS_PER_DATE.
     */
    companion object {
        const val TYPE_WEAR_PHOTO = 3
        const val MAX_WEAR_PHOTOS_PER_DATE = 9
    }

    /**
     * Holds the lists returned by getCalendarLogsForDate, keyed by date string only; any method
     * that writes logs for a date must clear that date or the whole map, or readers keep getting
     * the old list.
     */
    private val calendarCache = ConcurrentHashMap<String, List<WearLogModel>>()
    /**
     * A getter rather than a stored value, so a wardrobe switch takes effect on the next call with
     * no rebuild of this singleton.
     */
    private val wardrobeId: Long get() = wardrobeManager.getCurrentWardrobeID()

    fun clearCalendarCache() = calendarCache.clear()

    fun clearCalendarCacheForDate(date: String) {
        calendarCache.remove(date)
    }

    /**
     * An empty list is stored like any other result, so a date with no logs is not queried again
     * until its entry is cleared.
     */
    suspend fun getCalendarDataForDate(date: String): DataResult<List<WearLogModel>> = safeCall {
        calendarCache[date] ?: wearLogDao.getCalendarLogsForDate(date, wardrobeId).also { calendarCache[date] = it }
    }

    /**
     * If the DAO returns the same date twice, associate keeps the later count.
     */
    suspend fun getCalendarDataCountMap(startDate: String, endDate: String): DataResult<Map<String, Int>> = safeCall {
        wearLogDao.getCalendarDataCountInRange(startDate, endDate, wardrobeId).associate { it.date to it.count }
    }

    suspend fun hasCalendarDataForDate(date: String): DataResult<Boolean> =
        safeCall { wearLogDao.hasCalendarDataForDate(date, wardrobeId) > 0 }

    suspend fun getAllWearLogsForDate(date: String): DataResult<List<WearLogModel>> =
        safeCall { wearLogDao.getAllByDateForWardrobe(date, wardrobeId) }

    suspend fun getNextCalendarSortIndex(date: String): DataResult<Long> = safeCall { nextSortIndex(date) }

    /**
     * The whole cache is cleared because a batch may hold logs of several dates.
     */
    suspend fun insertWearLogs(wearLogs: List<WearLogModel>): DataResult<List<Long>> =
        safeCall { wearLogDao.insertBatch(wearLogs).also { clearCalendarCache() } }

    suspend fun updateWearLogs(wearLogs: List<WearLogModel>): DataResult<Unit> =
        safeCall { wearLogDao.updateBatch(wearLogs).also { clearCalendarCache() } }

    suspend fun deleteWearLogsByIds(ids: List<Long>): DataResult<Unit> =
        safeCall { wearLogDao.deleteByIds(ids).also { clearCalendarCache() } }

    /**
     * Queries with the passed wardrobeId rather than the current one, but clears only the cache
     * entry of that date.
     */
    suspend fun deleteWearLogsByDate(wardrobeId: Long, date: String): DataResult<Unit> =
        safeCall { wearLogDao.deleteByDate(wardrobeId, date).also { clearCalendarCacheForDate(date) } }

    /** The list order becomes the calendar order of the date. */
    suspend fun updateSortOrderForWearLogs(wearLogs: List<WearLogModel>): DataResult<Unit> = safeCall {
        // Mutates the passed objects: three logs get sort indexes 0, 1 and 2 in list order.
        wearLogs.forEachIndexed { index, log -> log.sortIndex = index.toLong() }
        wearLogDao.updateBatch(wearLogs)
        // Logs without a date are left out; each date is cleared once.
        wearLogs.mapNotNull { it.date }.distinct().forEach { clearCalendarCacheForDate(it) }
    }

    /** Inserts item logs for items not yet logged on their date; returns how many were added. */
    suspend fun addNewWearLogs(wearLogs: List<WearLogModel>): DataResult<Int> = safeCall {
        // Inside one transaction, a second log for the same item and date sees the first as
        // existing and is skipped, and two logs on a date whose highest index is 4 get 5 and 6.
        database.withTransaction {
            var added = 0
            wearLogs.forEach { log ->
                val date = log.date ?: return@forEach
                // Logs with itemID 0 or less skip the duplicate check and are always inserted.
                if (log.itemID > 0 && wearLogDao.existsItemOwnLog(log.itemID, date)) return@forEach
                log.wardrobeID = wardrobeId
                log.sortIndex = nextSortIndex(date)
                wearLogDao.insert(log)
                added++
            }
            added
        }.also { clearCalendarCache() }
    }

    /**
     * Returns the number of items passed, including those skipped as already logged; an error from
     * addNewWearLogs is rethrown so safeCall reports it.
     */
    suspend fun saveWearLogsForDate(items: List<ItemModel>, date: String): DataResult<Int> = safeCall {
        val logs = items.map { WearLogModel(itemID = it.ID, date = date).apply { createDate = TimeUtils.getCurrentTimestampMillis() } }
        (addNewWearLogs(logs) as? DataResult.Error)?.let { throw it.exception }
        logs.size
    }

    /**
     * relatedItemIDs is parsed from its comma-separated string form by ids.
     */
    suspend fun addCalendarMatchLogs(matches: List<MatchItemModel>, date: String): DataResult<Int> =
        addCalendarMatchLogsForDate(matches.map { CalendarMatchLogInput(it.ID, ids(it.relatedItemIDs)) }, date)

    suspend fun addCalendarMatchLogsForDate(matchID: Long, date: String, relatedItemIDs: List<Long>): DataResult<Int> =
        addCalendarMatchLogsForDate(listOf(CalendarMatchLogInput(matchID, relatedItemIDs)), date)

    /** Writes a match log plus one related item log per item, skipping those already there; returns the match logs added. */
    suspend fun addCalendarMatchLogsForDate(inputs: List<CalendarMatchLogInput>, date: String): DataResult<Int> = safeCall {
        // Counts only the inputs whose match log was newly written; an input whose match was
        // already logged still gets any missing related item logs.
        database.withTransaction { inputs.count { insertMatchLogs(it, date) } }.also { clearCalendarCacheForDate(date) }
    }

    /** Replaces the selected item logs of the date with one match. */
    suspend fun replaceItemLogsWithCalendarMatch(
        dateString: String,
        matchID: Long,
        relatedItemIDs: List<Long>,
        selectedWearLogIDs: List<Long>
    ): DataResult<Unit> = safeCall {
        database.withTransaction {
            // The delete is limited to the current wardrobe and this date, so selected IDs
            // belonging to other dates stay.
            if (selectedWearLogIDs.isNotEmpty()) wearLogDao.deleteByIdsForWardrobeAndDate(selectedWearLogIDs, wardrobeId, dateString)
            // If the match is already logged on the date, only its missing related item logs are
            // added.
            insertMatchLogs(CalendarMatchLogInput(matchID, relatedItemIDs), dateString)
        }
        clearCalendarCacheForDate(dateString)
    }

    /** Copies each image into the wear-log folder and logs it as a wear photo; returns the count saved. */
    suspend fun addWearPhotoLogs(date: String, imageSources: List<String>): DataResult<Int> = safeCall {
        // Counts from the DAO rather than the cache, so the limit check always sees the stored
        // rows.
        val existing = wearLogDao.getCalendarLogsForDate(date, wardrobeId).count { it.type == TYPE_WEAR_PHOTO }
        // Checked before any copy: 7 stored plus 2 new is 9 and passes, while 7 plus 3 is 10 and
        // throws.
        if (existing + imageSources.size > MAX_WEAR_PHOTOS_PER_DATE) throw WearPhotoLimitExceededException(MAX_WEAR_PHOTOS_PER_DATE)
        var saved = 0
        // A source whose copy returns null is skipped and not counted; inserts are not in a
        // transaction, so photos saved before a failure stay.
        imageSources.forEach { source ->
            val name = ImageStorageUtils.copyImageToWearLogsDirectory(context, source, ImageStorageUtils.generateImageFileName())
                ?: return@forEach
            wearLogDao.insert(WearLogModel(date = date, type = TYPE_WEAR_PHOTO, imageName = name, sortIndex = nextSortIndex(date)).apply {
                wardrobeID = wardrobeId
                createDate = TimeUtils.getCurrentTimestampMillis()
            })
            saved++
        }
        clearCalendarCacheForDate(date)
        saved
    }

    /** Deletes the item's own logs on the date; returns how many there were. */
    suspend fun deleteOwnWearLog(itemID: Long, date: String): DataResult<Int> = safeCall {
        // Read before the delete, because the count is the return value.
        val count = wearLogDao.getOwnLogsCountByItemAndDate(itemID, date)
        wearLogDao.deleteItemOwnLogsBatch(itemID, listOf(date))
        clearCalendarCacheForDate(date)
        count
    }

    /** Deletes the match log of the date and the item logs written for it; returns the rows removed. */
    suspend fun deleteCompleteMatchWearLogs(matchId: Long, date: String): DataResult<Int> = safeCall {
        // Both counts are taken before the deletes: the match's own logs on this date plus the
        // item logs written for it.
        val count = wearLogDao.getAllByMatchID(matchId).count { it.date == date } +
            wearLogDao.getMatchRelatedItemLogsByDate(date, matchId.toString()).size
        // Both deletes run in one transaction, so a failure leaves neither the match log nor its
        // item logs removed.
        database.withTransaction {
            wearLogDao.deleteByMatchIDAndDates(matchId, listOf(date))
            wearLogDao.deleteMatchRelatedWearLogsBatch(matchId.toString(), listOf(date))
        }
        clearCalendarCacheForDate(date)
        count
    }

    /** Deletes one log and its photo file once no other log uses it. */
    suspend fun deleteWearLog(wearLog: WearLogModel): DataResult<Unit> = safeCall {
        wearLogDao.delete(wearLog)
        // The file is removed only after the row is gone and no remaining row names the same
        // image; a null or blank name skips it.
        wearLog.imageName?.takeIf { it.isNotBlank() && wearLogDao.countByImageName(it) == 0 }
            ?.let { ImageStorageUtils.deleteImageWithName(context, it) }
        wearLog.date?.let { clearCalendarCacheForDate(it) }
    }

    /**
     * An item log removes all of that item's own logs on the date, a match log removes the whole
     * match, and anything else removes only this row.
     */
    suspend fun deleteCalendarItem(calendarItem: CalendarItemData): DataResult<Unit> = safeCall {
        val log = calendarItem.wearLog
        // A missing date becomes an empty string rather than aborting.
        val date = log.date.orEmpty()
        val result = when {
            log.itemID > 0 && log.matchID == 0L -> deleteOwnWearLog(log.itemID, date)
            log.matchID > 0 -> deleteCompleteMatchWearLogs(log.matchID, date)
            else -> deleteWearLog(log)
        }
        // The nested calls return DataResult, so an error is rethrown here; the cover delete is
        // then skipped and the outer call reports the error.
        if (result is DataResult.Error) throw result.exception
        if (calendarItem.isCalendarCover) database.calendarCoverDao().deleteByWardrobeAndDate(wardrobeId, date)
    }

    /**
     * IDs whose log is missing or on another date are not deleted but still count in
     * selectedCount.
     */
    suspend fun deleteCalendarLogsByIds(ids: List<Long>, date: String): DataResult<CalendarLogDeleteResult> = safeCall {
        val logs = wearLogDao.getByIds(ids).filter { it.date == date }
        // For each selected match log, the item logs written for it are removed first.
        logs.filter { it.matchID > 0 }.forEach { wearLogDao.deleteMatchRelatedWearLogsBatch(it.matchID.toString(), listOf(date)) }
        val deleted = wearLogDao.deleteByIdsForWardrobeAndDate(logs.map { it.ID }, wardrobeId, date)
        // Covers that pointed at the deleted logs are removed as well.
        database.calendarCoverDao().deleteByWearLogIDs(wardrobeId, logs.map { it.ID })
        clearCalendarCacheForDate(date)
        CalendarLogDeleteResult(ids.size, deleted)
    }

    /** Makes the log the date's cover, or removes it when it already is. */
    suspend fun toggleCalendarDateCover(wearLog: WearLogModel, dateString: String): DataResult<Unit> = safeCall {
        val coverDao = database.calendarCoverDao()
        val current = coverDao.getByWardrobeAndDate(wardrobeId, dateString)
        // A null current cover never matches, so the else branch creates one.
        if (current?.wearLogID == wearLog.ID) {
            coverDao.deleteByWardrobeAndDate(wardrobeId, dateString)
        } else {
            val now = TimeUtils.getCurrentTimestampMillis()
            // An existing cover object is reused, keeping its fields and creation time; otherwise
            // a new one gets the current wardrobe and time.
            coverDao.insert((current ?: CalendarCoverModel(date = dateString).apply { wardrobeID = wardrobeId; createDate = now }).apply {
                wearLogID = wearLog.ID
                updatedAt = now
            })
        }
    }

    /**
     * Returns true only when the match log itself was inserted. Related item logs are inserted
     * first, one per distinct item ID not already logged for this match and date, and get no sort
     * index from here. Match IDs are kept in relatedMatchID as strings.
     */
    private suspend fun insertMatchLogs(input: CalendarMatchLogInput, date: String): Boolean {
        val now = TimeUtils.getCurrentTimestampMillis()
        val relatedId = input.matchID.toString()
        input.relatedItemIDs.distinct().filterNot { wearLogDao.existsMatchRelatedItemLog(date, it, relatedId) }.forEach { itemId ->
            wearLogDao.insert(WearLogModel(itemID = itemId, date = date, relatedMatchID = relatedId).apply {
                wardrobeID = wardrobeId
                createDate = now
            })
        }
        if (wearLogDao.existsMatchOwnLog(input.matchID, date)) return false
        wearLogDao.insert(WearLogModel(matchID = input.matchID, date = date, sortIndex = nextSortIndex(date)).apply {
            wardrobeID = wardrobeId
            createDate = now
        })
        return true
    }

    /**
     * With no logs on the date the max is null and the result is 0; with a max of 4 it is 5.
     */
    private suspend fun nextSortIndex(date: String): Long = (wearLogDao.getMaxCalendarSortIndex(wardrobeId, date) ?: -1L) + 1L

    /**
     * " 3,x, 5" gives [3, 5]; a null string gives an empty list.
     */
    private fun ids(raw: String?): List<Long> = raw?.split(",")?.mapNotNull { it.trim().toLongOrNull() }.orEmpty()
}
