package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.torlenor.wardrobe.data.model.DailyWearStats
import com.torlenor.wardrobe.data.model.DateWearCount
import com.torlenor.wardrobe.data.model.ItemWearFrequency
import com.torlenor.wardrobe.data.model.MatchWearFrequency
import com.torlenor.wardrobe.data.model.MonthlyWearStats
import com.torlenor.wardrobe.data.model.TopWornItemStats
import com.torlenor.wardrobe.data.model.WearLogModel
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO for wear logs. A log row carries either an item_id or a match_id; item rows made on
 * behalf of a match also carry related_match_id. Dates are compared as text, so BETWEEN, MAX and
 * prefix LIKE work only if every date uses one zero-padded format where text order equals calendar
 * order.
 */
@Dao
interface WearLogDao {

    @Query("SELECT * FROM wear_log_table WHERE date = :date ORDER BY calendar_sort_index ASC")
    fun getByDateFlow(date: String): Flow<List<WearLogModel>>

    @Query("SELECT * FROM wear_log_table WHERE date = :date ORDER BY calendar_sort_index ASC")
    suspend fun getByDate(date: String): List<WearLogModel>

    /**
     * Returns null when the wardrobe has no log on that date, so a caller adding a log must treat
     * null as "start from the first index" rather than as zero.
     */
    @Query("SELECT MAX(calendar_sort_index) FROM wear_log_table WHERE wardrobe_id = :wardrobeID AND date = :date")
    suspend fun getMaxCalendarSortIndex(wardrobeID: Long, date: String): Long?

    @Query("SELECT * FROM wear_log_table WHERE date BETWEEN :startDate AND :endDate AND wardrobe_id = :wardrobeID ORDER BY date ASC, calendar_sort_index ASC")
    fun getByDateRangeFlow(wardrobeID: Long, startDate: String, endDate: String): Flow<List<WearLogModel>>

    /**
     * BETWEEN is inclusive at both ends, so a log on endDate is returned.
     */
    @Query("SELECT * FROM wear_log_table WHERE date BETWEEN :startDate AND :endDate AND wardrobe_id = :wardrobeID ORDER BY date ASC, calendar_sort_index ASC")
    suspend fun getByDateRange(wardrobeID: Long, startDate: String, endDate: String): List<WearLogModel>

    /**
     * Hidden rows (is_visible = 0) are left out here but returned by getByItemID and
     * getAllByItemID.
     */
    @Query("SELECT * FROM wear_log_table WHERE item_id = :itemID AND is_visible = 1 ORDER BY date DESC, calendar_sort_index ASC")
    suspend fun getActiveByItemID(itemID: Long): List<WearLogModel>

    @Query("SELECT * FROM wear_log_table WHERE wardrobe_id = :wardrobeID AND is_visible = 1 ORDER BY date DESC, calendar_sort_index ASC")
    suspend fun getActiveByWardrobeID(wardrobeID: Long): List<WearLogModel>

    @Query("SELECT * FROM wear_log_table WHERE wardrobe_id = :wardrobeID AND is_visible = 1 ORDER BY date DESC, calendar_sort_index ASC")
    fun getActiveByWardrobeIDFlow(wardrobeID: Long): Flow<List<WearLogModel>>

    @Query("SELECT * FROM wear_log_table WHERE date = :date AND wardrobe_id = :wardrobeID AND is_visible = 1 ORDER BY calendar_sort_index ASC")
    fun getCalendarLogsForDateFlow(date: String, wardrobeID: Long): Flow<List<WearLogModel>>

    @Query("SELECT * FROM wear_log_table WHERE date = :date AND wardrobe_id = :wardrobeID AND is_visible = 1 ORDER BY calendar_sort_index ASC")
    suspend fun getCalendarLogsForDate(date: String, wardrobeID: Long): List<WearLogModel>

    /**
     * Lists hidden logs so they can be shown again with markVisible; they stay in the table and
     * still count toward the unfiltered totals.
     */
    @Query("SELECT * FROM wear_log_table WHERE wardrobe_id = :wardrobeID AND is_visible = 0 ORDER BY date DESC, calendar_sort_index ASC")
    suspend fun getInvisibleLogs(wardrobeID: Long): List<WearLogModel>

    /**
     * Returns exactly what getAllByItemID returns; both ignore visibility and wardrobe.
     */
    @Query("SELECT * FROM wear_log_table WHERE item_id = :itemID ORDER BY date DESC, calendar_sort_index ASC")
    suspend fun getByItemID(itemID: Long): List<WearLogModel>

    @Query("SELECT * FROM wear_log_table WHERE item_id = :itemID ORDER BY date DESC, calendar_sort_index ASC")
    suspend fun getAllByItemID(itemID: Long): List<WearLogModel>

    /**
     * Returns exactly what getAllByMatchID returns; both ignore visibility.
     */
    @Query("SELECT * FROM wear_log_table WHERE match_id = :matchID ORDER BY date DESC, calendar_sort_index ASC")
    suspend fun getByMatchID(matchID: Long): List<WearLogModel>

    @Query("SELECT * FROM wear_log_table WHERE match_id = :matchID ORDER BY date DESC, calendar_sort_index ASC")
    suspend fun getAllByMatchID(matchID: Long): List<WearLogModel>

    /**
     * DISTINCT gives each date once even when the match was logged several times that day.
     */
    @Query("SELECT DISTINCT date FROM wear_log_table WHERE match_id = :matchID ORDER BY date ASC")
    suspend fun getDatesByMatchID(matchID: Long): List<String>

    @Query("SELECT * FROM wear_log_table WHERE diary_id = :diaryID ORDER BY date ASC, calendar_sort_index ASC")
    suspend fun getByDiaryID(diaryID: Long): List<WearLogModel>

    @Query("SELECT * FROM wear_log_table WHERE wardrobe_id = :wardrobeID ORDER BY date DESC, calendar_sort_index ASC")
    suspend fun getByWardrobeID(wardrobeID: Long): List<WearLogModel>

    @Query("SELECT * FROM wear_log_table WHERE date = :date ORDER BY calendar_sort_index ASC")
    fun getAllByDateFlow(date: String): Flow<List<WearLogModel>>

    @Query("SELECT * FROM wear_log_table WHERE date = :date AND wardrobe_id = :wardrobeID ORDER BY calendar_sort_index ASC")
    suspend fun getAllByDateForWardrobe(date: String, wardrobeID: Long): List<WearLogModel>

    @Query("SELECT * FROM wear_log_table WHERE date = :date ORDER BY calendar_sort_index ASC")
    suspend fun getAllByDate(date: String): List<WearLogModel>

    @Query("SELECT * FROM wear_log_table ORDER BY date DESC, calendar_sort_index ASC")
    suspend fun getAll(): List<WearLogModel>

    @Query("SELECT * FROM wear_log_table WHERE id = :id")
    suspend fun getById(id: Long): WearLogModel?

    @Query("SELECT * FROM wear_log_table WHERE id IN (:ids)")
    suspend fun getByIds(ids: List<Long>): List<WearLogModel>

    /**
     * Counts rows that still refer to an image name; a result of zero means nothing in this table
     * uses that name.
     */
    @Query("SELECT COUNT(*) FROM wear_log_table WHERE wear_log_name = :imageName")
    suspend fun countByImageName(imageName: String): Int

    @Insert
    suspend fun insert(wearLog: WearLogModel): Long

    /**
     * The returned row ids are in the same order as the input list.
     */
    @Insert
    suspend fun insertBatch(wearLogs: List<WearLogModel>): List<Long>

    @Delete
    suspend fun delete(wearLog: WearLogModel)

    @Query("DELETE FROM wear_log_table WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)

    /**
     * Only removes rows that also match the wardrobe and date, so ids from another day or wardrobe
     * are left untouched. Returns the number of rows actually deleted.
     */
    @Query("DELETE FROM wear_log_table WHERE id IN (:ids) AND wardrobe_id = :wardrobeID AND date = :date")
    suspend fun deleteByIdsForWardrobeAndDate(ids: List<Long>, wardrobeID: Long, date: String): Int

    @Update
    suspend fun update(wearLog: WearLogModel)

    @Update
    suspend fun updateBatch(wearLogs: List<WearLogModel>)

    @Query("SELECT COUNT(*) FROM wear_log_table WHERE is_visible = 1 AND item_id = :itemID")
    suspend fun getWearCountByItem(itemID: Long): Int

    @Query("SELECT COUNT(*) FROM wear_log_table WHERE is_visible = 1 AND match_id = :matchID")
    suspend fun getWearCountByMatch(matchID: Long): Int

    /**
     * Because dates are text, MAX picks the latest date only under a sortable format. Returns null
     * when the item has no visible log.
     */
    @Query("SELECT MAX(date) FROM wear_log_table WHERE is_visible = 1 AND item_id = :itemID")
    suspend fun getLastWearDateByItem(itemID: Long): String?

    @Query("SELECT MAX(date) FROM wear_log_table WHERE is_visible = 1 AND match_id = :matchID")
    suspend fun getLastWearDateByMatch(matchID: Long): String?

    @Query("DELETE FROM wear_log_table WHERE date = :date AND wardrobe_id = :wardrobeID")
    suspend fun deleteByDate(wardrobeID: Long, date: String)

    /**
     * One row per date that has at least one visible log; dates with no logs are absent rather
     * than returned with zero.
     */
    @Query("SELECT date, COUNT(*) as count FROM wear_log_table WHERE wardrobe_id = :wardrobeID AND date BETWEEN :startDate AND :endDate AND is_visible = 1 GROUP BY date ORDER BY date ASC")
    suspend fun getCalendarDataCountInRange(startDate: String, endDate: String, wardrobeID: Long): List<DateWearCount>

    /**
     * Returns a count, not a boolean; any value above zero means the date has visible data.
     */
    @Query("SELECT COUNT(*) FROM wear_log_table WHERE date = :date AND is_visible = 1 AND wardrobe_id = :wardrobeID")
    suspend fun hasCalendarDataForDate(date: String, wardrobeID: Long): Int

    /**
     * Wearing an item twice on one day counts once here but twice in getWearCountByItem.
     */
    @Query("SELECT COUNT(DISTINCT date) FROM wear_log_table WHERE is_visible = 1 AND item_id = :itemID")
    suspend fun getDistinctWearDaysByItem(itemID: Long): Int

    @Query("SELECT COUNT(DISTINCT date) FROM wear_log_table WHERE is_visible = 1 AND match_id = :matchID")
    suspend fun getDistinctWearDaysByMatch(matchID: Long): Int

    /**
     * GROUP_CONCAT joins each item's dates with commas in no guaranteed order, and repeats a date
     * once per log. Example: two logs on one date and one on another gives count 3 and wear_days
     * 2.
     */
    @Query("SELECT item_id, COUNT(*) as count, COUNT(DISTINCT date) as wear_days, MAX(date) as last_wear_date, GROUP_CONCAT(date) as dates FROM wear_log_table WHERE item_id IS NOT NULL AND is_visible = 1 AND wardrobe_id = :wardrobeID GROUP BY item_id ORDER BY count DESC")
    suspend fun getWearFrequencyByItem(wardrobeID: Long): List<ItemWearFrequency>

    @Query("SELECT match_id, COUNT(*) as count, COUNT(DISTINCT date) as wear_days, MAX(date) as last_wear_date FROM wear_log_table WHERE match_id IS NOT NULL AND is_visible = 1 AND wardrobe_id = :wardrobeID GROUP BY match_id ORDER BY count DESC")
    suspend fun getWearFrequencyByMatch(wardrobeID: Long): List<MatchWearFrequency>

    /**
     * Matches the weather text exactly, with no case folding or trimming.
     */
    @Query("SELECT COUNT(*) FROM wear_log_table WHERE weather = :weather AND is_visible = 1 AND wardrobe_id = :wardrobeID")
    suspend fun getCountByWeather(wardrobeID: Long, weather: String): Int

    @Query("SELECT * FROM wear_log_table WHERE weather = :weather AND is_visible = 1 AND wardrobe_id = :wardrobeID ORDER BY date DESC, calendar_sort_index ASC")
    suspend fun getByWeather(wardrobeID: Long, weather: String): List<WearLogModel>

    /**
     * Each log counts once in total_logs and once more in item_logs or match_logs for whichever id
     * it holds; the split only sums to the total if no row has both ids or neither.
     */
    @Query("""
        SELECT date,
               COUNT(*) as total_logs,
               SUM(CASE WHEN item_id IS NOT NULL THEN 1 ELSE 0 END) as item_logs,
               SUM(CASE WHEN match_id IS NOT NULL THEN 1 ELSE 0 END) as match_logs
        FROM wear_log_table
        WHERE is_visible = 1 AND wardrobe_id = :wardrobeID AND date BETWEEN :startDate AND :endDate
        GROUP BY date
        ORDER BY date ASC
    """)
    suspend fun getDailyWearStats(wardrobeID: Long, startDate: String, endDate: String): List<DailyWearStats>

    /**
     * substr(date, 1, 7) gives the year-month key. For a date like 2024-03-05 it is "2024-03", so
     * this relies on a four-digit year followed by a two-digit month.
     */
    @Query("""
        SELECT substr(date, 1, 7) as month,
               COUNT(*) as total_logs,
               COUNT(DISTINCT date) as wear_days
        FROM wear_log_table
        WHERE is_visible = 1 AND wardrobe_id = :wardrobeID AND date BETWEEN :startDate AND :endDate
        GROUP BY substr(date, 1, 7)
        ORDER BY month ASC
    """)
    suspend fun getMonthlyWearStats(wardrobeID: Long, startDate: String, endDate: String): List<MonthlyWearStats>

    @Query("SELECT COUNT(DISTINCT item_id) FROM wear_log_table WHERE is_visible = 1 AND item_id IS NOT NULL AND wardrobe_id = :wardrobeID")
    suspend fun getWornItemCount(wardrobeID: Long): Int

    @Query("SELECT COUNT(DISTINCT match_id) FROM wear_log_table WHERE is_visible = 1 AND match_id IS NOT NULL AND wardrobe_id = :wardrobeID")
    suspend fun getWornMatchCount(wardrobeID: Long): Int

    @Query("SELECT COUNT(*) FROM wear_log_table WHERE is_visible = 1 AND wardrobe_id = :wardrobeID")
    suspend fun getTotalWearLogCount(wardrobeID: Long): Int

    @Query("SELECT COUNT(DISTINCT date) FROM wear_log_table WHERE is_visible = 1 AND wardrobe_id = :wardrobeID")
    suspend fun getTotalWearDays(wardrobeID: Long): Int

    /**
     * Prefix match: the month string must include the separator, as in "2024-03". A value like
     * "2024-1" would also match October through December.
     */
    @Query("SELECT COUNT(*) FROM wear_log_table WHERE date LIKE :month || '%' AND is_visible = 1 AND wardrobe_id = :wardrobeID")
    suspend fun getWearCountByMonth(wardrobeID: Long, month: String): Int

    @Query("SELECT COUNT(DISTINCT date) FROM wear_log_table WHERE date LIKE :month || '%' AND is_visible = 1 AND wardrobe_id = :wardrobeID")
    suspend fun getWearDaysByMonth(wardrobeID: Long, month: String): Int

    /**
     * A year prefix like "2024" matches every month of that year. An empty string matches every
     * row.
     */
    @Query("SELECT COUNT(*) FROM wear_log_table WHERE date LIKE :year || '%' AND is_visible = 1 AND wardrobe_id = :wardrobeID")
    suspend fun getWearCountByYear(wardrobeID: Long, year: String): Int

    @Query("SELECT COUNT(DISTINCT date) FROM wear_log_table WHERE date LIKE :year || '%' AND is_visible = 1 AND wardrobe_id = :wardrobeID")
    suspend fun getWearDaysByYear(wardrobeID: Long, year: String): Int

    @Query("SELECT COUNT(*) FROM wear_log_table WHERE diary_id = :diaryID")
    suspend fun getCountByDiary(diaryID: Long): Int

    @Query("SELECT COUNT(*) FROM wear_log_table")
    suspend fun getAllWearLogsCount(): Int

    /**
     * Item logs created through a match: no match_id of their own, but carrying the match
     * reference.
     */
    @Query("SELECT * FROM wear_log_table WHERE match_id IS NULL AND item_id = :itemID AND related_match_id IS NOT NULL ORDER BY date DESC, calendar_sort_index ASC")
    suspend fun getItemRelatedMatchLogs(itemID: Long): List<WearLogModel>

    @Query("SELECT * FROM wear_log_table WHERE match_id IS NULL AND related_match_id = :relatedMatchID ORDER BY date DESC, calendar_sort_index ASC")
    suspend fun getAllByRelatedMatchID(relatedMatchID: String): List<WearLogModel>

    @Query("DELETE FROM wear_log_table WHERE related_match_id = :relatedMatchID")
    suspend fun deleteByRelatedMatchID(relatedMatchID: String)

    /**
     * Same condition as existsMatchRelatedItemLog, with the parameters in a different order.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM wear_log_table WHERE date = :date AND item_id = :itemID AND related_match_id = :relatedMatchID)")
    suspend fun existsItemRelatedLog(itemID: Long, date: String, relatedMatchID: String): Boolean

    // An item's own log is one not created through a match
    @Query("SELECT EXISTS(SELECT 1 FROM wear_log_table WHERE item_id = :itemID AND related_match_id IS NULL AND date = :date)")
    suspend fun existsItemOwnLog(itemID: Long, date: String): Boolean

    /**
     * Unlike the item version, this has no related_match_id filter, so any log holding the match
     * id counts as its own log.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM wear_log_table WHERE match_id = :matchID AND date = :date)")
    suspend fun existsMatchOwnLog(matchID: Long, date: String): Boolean

    /**
     * Only the item's own logs; copies created through a match are left out.
     */
    @Query("SELECT * FROM wear_log_table WHERE item_id = :itemID AND related_match_id IS NULL AND date = :date")
    suspend fun getOwnLogsByItemAndDate(itemID: Long, date: String): List<WearLogModel>

    @Query("SELECT COUNT(*) FROM wear_log_table WHERE item_id = :itemID AND related_match_id IS NULL AND date = :date")
    suspend fun getOwnLogsCountByItemAndDate(itemID: Long, date: String): Int

    /**
     * Counts every row with this reference, including hidden ones and rows on any date.
     */
    @Query("SELECT COUNT(*) FROM wear_log_table WHERE related_match_id = :relatedMatchID")
    suspend fun countMatchRelatedItemWears(relatedMatchID: String): Int

    /**
     * The alias itemId lets TopWornItemStats receive the id. Ties in count come back in no fixed
     * order.
     */
    @Query("""
        SELECT item_id as itemId, COUNT(*) as count
        FROM wear_log_table
        WHERE is_visible = 1 AND item_id IS NOT NULL AND wardrobe_id = :wardrobeID AND date BETWEEN :startDate AND :endDate
        GROUP BY item_id ORDER BY count DESC LIMIT :limit
    """)
    suspend fun getTopWornItems(wardrobeID: Long, startDate: String, endDate: String, limit: Int = 10): List<TopWornItemStats>

    /**
     * match_id is aliased to itemId so the same TopWornItemStats type can hold match results.
     */
    @Query("""
        SELECT match_id as itemId, COUNT(*) as count
        FROM wear_log_table
        WHERE is_visible = 1 AND match_id IS NOT NULL AND wardrobe_id = :wardrobeID AND date BETWEEN :startDate AND :endDate
        GROUP BY match_id ORDER BY count DESC LIMIT :limit
    """)
    suspend fun getTopWornMatches(wardrobeID: Long, startDate: String, endDate: String, limit: Int = 10): List<TopWornItemStats>

    @Query("DELETE FROM wear_log_table WHERE item_id = :itemID")
    suspend fun deleteByItemID(itemID: Long)

    @Query("DELETE FROM wear_log_table WHERE match_id = :matchID")
    suspend fun deleteByMatchID(matchID: Long)

    @Query("DELETE FROM wear_log_table WHERE wardrobe_id = :wardrobeID")
    suspend fun deleteByWardrobeID(wardrobeID: Long)

    /**
     * Hides the row without deleting it, so visible-only counts drop but the log can still be
     * restored.
     */
    @Query("UPDATE wear_log_table SET is_visible = 0 WHERE id = :wearLogID")
    suspend fun markInvisible(wearLogID: Long)

    @Query("UPDATE wear_log_table SET is_visible = 1 WHERE id = :wearLogID")
    suspend fun markVisible(wearLogID: Long)

    @Query("UPDATE wear_log_table SET is_visible = 0 WHERE item_id = :itemID")
    suspend fun markInvisibleByItemID(itemID: Long)

    @Query("UPDATE wear_log_table SET is_visible = 1 WHERE item_id = :itemID")
    suspend fun markVisibleByItemID(itemID: Long)

    @Query("SELECT EXISTS(SELECT 1 FROM wear_log_table WHERE date = :date AND item_id = :itemID AND related_match_id = :relatedMatchID)")
    suspend fun existsMatchRelatedItemLog(date: String, itemID: Long, relatedMatchID: String): Boolean

    /**
     * Removes only the copy created through the given match; the item's own log on that date
     * stays.
     */
    @Query("DELETE FROM wear_log_table WHERE date = :date AND item_id = :itemID AND related_match_id = :relatedMatchID")
    suspend fun deleteMatchRelatedItemLog(date: String, itemID: Long, relatedMatchID: String)

    @Query("SELECT * FROM wear_log_table WHERE date = :date AND match_id IS NULL AND related_match_id = :relatedMatchID ORDER BY calendar_sort_index ASC")
    suspend fun getMatchRelatedItemLogsByDate(date: String, relatedMatchID: String): List<WearLogModel>

    /**
     * SQLite caps the number of bound parameters per statement, so very long date lists may need
     * splitting.
     */
    @Query("DELETE FROM wear_log_table WHERE match_id = :matchID AND date IN (:dates)")
    suspend fun deleteByMatchIDAndDates(matchID: Long, dates: List<String>)

    @Query("DELETE FROM wear_log_table WHERE item_id = :itemID AND related_match_id IS NULL AND date IN (:dates)")
    suspend fun deleteItemOwnLogsBatch(itemID: Long, dates: List<String>)

    @Query("DELETE FROM wear_log_table WHERE related_match_id = :relatedMatchID AND date IN (:dates)")
    suspend fun deleteMatchRelatedWearLogsBatch(relatedMatchID: String, dates: List<String>)

    /**
     * Deletes every combination of the listed dates and items under one match reference.
     */
    @Query("DELETE FROM wear_log_table WHERE date IN (:dates) AND item_id IN (:itemIDs) AND related_match_id = :relatedMatchID")
    suspend fun deleteMatchRelatedItemLogs(dates: List<String>, itemIDs: List<Long>, relatedMatchID: String)
}
