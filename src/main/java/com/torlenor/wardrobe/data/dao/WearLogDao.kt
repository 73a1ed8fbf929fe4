/*
 * Declares Room queries over DB_WearLog. They look rows up by date, range, item, match, diary,
 * weather and image, insert, update and delete them, and compute counts and grouped statistics.
 * Room generates each method as one SQL statement, so no method shares state with another. Most
 * reads drop rows with invisible = 1, but the raw lookups by item, match, diary, date and ID keep
 * them. Methods returning Flow emit again whenever DB_WearLog changes, while the suspend ones read
 * once. The relatedMatchID group reads and removes the item logs that a match wear produced.
 */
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
 * Room DAO for wear logs. A log row carries either an itemID or a matchID (the other is 0); item
 * rows made on behalf of a match also carry relatedMatchID. Dates are compared as text, so
 * BETWEEN, MAX and prefix LIKE work only if every date uses one zero-padded format where text
 * order equals calendar order.
 */
@Dao
interface WearLogDao {

    /**
     * Reads every wardrobe's rows for the day, hidden ones included; Room runs the query again and
     * emits a new list each time DB_WearLog changes.
     */
    @Query("SELECT * FROM DB_WearLog WHERE date = :date ORDER BY sortIndex ASC")
    fun getByDateFlow(date: String): Flow<List<WearLogModel>>

    @Query("SELECT * FROM DB_WearLog WHERE date = :date ORDER BY sortIndex ASC")
    suspend fun getByDate(date: String): List<WearLogModel>

    /**
     * Hidden rows count toward the maximum. SQL MAX over no rows yields NULL, so a day with no
     * logs in this wardrobe returns null rather than 0. With sortIndex values 0, 1 and 4 the
     * result is 4, not a count.
     */
    @Query("SELECT MAX(sortIndex) FROM DB_WearLog WHERE wardrobeID = :wardrobeID AND date = :date")
    suspend fun getMaxCalendarSortIndex(wardrobeID: Long, date: String): Long?

    @Query("SELECT * FROM DB_WearLog WHERE date BETWEEN :startDate AND :endDate AND wardrobeID = :wardrobeID ORDER BY date ASC, sortIndex ASC")
    fun getByDateRangeFlow(wardrobeID: Long, startDate: String, endDate: String): Flow<List<WearLogModel>>

    /**
     * BETWEEN includes both ends: with startDate equal to endDate only that day is returned, and
     * if startDate sorts after endDate the list is empty. Hidden rows are included.
     */
    @Query("SELECT * FROM DB_WearLog WHERE date BETWEEN :startDate AND :endDate AND wardrobeID = :wardrobeID ORDER BY date ASC, sortIndex ASC")
    suspend fun getByDateRange(wardrobeID: Long, startDate: String, endDate: String): List<WearLogModel>

    /**
     * Hidden rows (invisible = 1) are left out here but returned by getByItemID and
     * getAllByItemID.
     */
    @Query("SELECT * FROM DB_WearLog WHERE itemID = :itemID AND invisible = 0 ORDER BY date DESC, sortIndex ASC")
    suspend fun getActiveByItemID(itemID: Long): List<WearLogModel>

    /**
     * Newest day first; logs within one day keep their sortIndex order.
     */
    @Query("SELECT * FROM DB_WearLog WHERE wardrobeID = :wardrobeID AND invisible = 0 ORDER BY date DESC, sortIndex ASC")
    suspend fun getActiveByWardrobeID(wardrobeID: Long): List<WearLogModel>

    /**
     * A change to any DB_WearLog row, even in another wardrobe, makes Room run this query again.
     */
    @Query("SELECT * FROM DB_WearLog WHERE wardrobeID = :wardrobeID AND invisible = 0 ORDER BY date DESC, sortIndex ASC")
    fun getActiveByWardrobeIDFlow(wardrobeID: Long): Flow<List<WearLogModel>>

    @Query("SELECT * FROM DB_WearLog WHERE date = :date AND wardrobeID = :wardrobeID AND invisible = 0 ORDER BY sortIndex ASC")
    fun getCalendarLogsForDateFlow(date: String, wardrobeID: Long): Flow<List<WearLogModel>>

    @Query("SELECT * FROM DB_WearLog WHERE date = :date AND wardrobeID = :wardrobeID AND invisible = 0 ORDER BY sortIndex ASC")
    suspend fun getCalendarLogsForDate(date: String, wardrobeID: Long): List<WearLogModel>

    /**
     * Only hidden rows, so together with getActiveByWardrobeID it covers every row of the
     * wardrobe.
     */
    @Query("SELECT * FROM DB_WearLog WHERE wardrobeID = :wardrobeID AND invisible = 1 ORDER BY date DESC, sortIndex ASC")
    suspend fun getInvisibleLogs(wardrobeID: Long): List<WearLogModel>

    @Query("SELECT * FROM DB_WearLog WHERE itemID = :itemID ORDER BY date DESC, sortIndex ASC")
    suspend fun getByItemID(itemID: Long): List<WearLogModel>

    @Query("SELECT * FROM DB_WearLog WHERE itemID = :itemID ORDER BY date DESC, sortIndex ASC")
    suspend fun getAllByItemID(itemID: Long): List<WearLogModel>

    /**
     * Returns the match's own logs, hidden ones included, across all wardrobes. Item logs made
     * through the match have matchID 0, so they are not returned.
     */
    @Query("SELECT * FROM DB_WearLog WHERE matchID = :matchID ORDER BY date DESC, sortIndex ASC")
    suspend fun getByMatchID(matchID: Long): List<WearLogModel>

    @Query("SELECT * FROM DB_WearLog WHERE matchID = :matchID ORDER BY date DESC, sortIndex ASC")
    suspend fun getAllByMatchID(matchID: Long): List<WearLogModel>

    /**
     * One string per day even when the match was logged several times that day; hidden logs count,
     * oldest day first.
     */
    @Query("SELECT DISTINCT date FROM DB_WearLog WHERE matchID = :matchID ORDER BY date ASC")
    suspend fun getDatesByMatchID(matchID: Long): List<String>

    /**
     * Unlike most lists here, this one runs oldest day first.
     */
    @Query("SELECT * FROM DB_WearLog WHERE diaryID = :diaryID ORDER BY date ASC, sortIndex ASC")
    suspend fun getByDiaryID(diaryID: Long): List<WearLogModel>

    @Query("SELECT * FROM DB_WearLog WHERE wardrobeID = :wardrobeID ORDER BY date DESC, sortIndex ASC")
    suspend fun getByWardrobeID(wardrobeID: Long): List<WearLogModel>

    @Query("SELECT * FROM DB_WearLog WHERE date = :date ORDER BY sortIndex ASC")
    fun getAllByDateFlow(date: String): Flow<List<WearLogModel>>

    /**
     * Includes hidden rows, unlike getCalendarLogsForDate.
     */
    @Query("SELECT * FROM DB_WearLog WHERE date = :date AND wardrobeID = :wardrobeID ORDER BY sortIndex ASC")
    suspend fun getAllByDateForWardrobe(date: String, wardrobeID: Long): List<WearLogModel>

    @Query("SELECT * FROM DB_WearLog WHERE date = :date ORDER BY sortIndex ASC")
    suspend fun getAllByDate(date: String): List<WearLogModel>

    @Query("SELECT * FROM DB_WearLog ORDER BY date DESC, sortIndex ASC")
    suspend fun getAll(): List<WearLogModel>

    @Query("SELECT * FROM DB_WearLog WHERE ID = :id")
    suspend fun getById(id: Long): WearLogModel?

    @Query("SELECT * FROM DB_WearLog WHERE ID IN (:ids)")
    suspend fun getByIds(ids: List<Long>): List<WearLogModel>

    /**
     * Counts rows in every wardrobe, hidden ones too, that name this image; 0 means no log refers
     * to it.
     */
    @Query("SELECT COUNT(*) FROM DB_WearLog WHERE imageName = :imageName")
    suspend fun countByImageName(imageName: String): Int

    /**
     * Returns the new row ID. With no onConflict given, Room uses ABORT, so a clashing primary key
     * throws instead of replacing.
     */
    @Insert
    suspend fun insert(wearLog: WearLogModel): Long

    @Insert
    suspend fun insertBatch(wearLogs: List<WearLogModel>): List<Long>

    @Delete
    suspend fun delete(wearLog: WearLogModel)

    @Query("DELETE FROM DB_WearLog WHERE ID IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)

    /**
     * Returns how many rows were removed. An ID belonging to another wardrobe or date is kept, so
     * the result can be lower than ids.size.
     */
    @Query("DELETE FROM DB_WearLog WHERE ID IN (:ids) AND wardrobeID = :wardrobeID AND date = :date")
    suspend fun deleteByIdsForWardrobeAndDate(ids: List<Long>, wardrobeID: Long, date: String): Int

    @Update
    suspend fun update(wearLog: WearLogModel)

    @Update
    suspend fun updateBatch(wearLogs: List<WearLogModel>)

    /**
     * Counts log rows, not days: two visible logs of the item on one day give 2 here but 1 from
     * getDistinctWearDaysByItem.
     */
    @Query("SELECT COUNT(*) FROM DB_WearLog WHERE invisible = 0 AND itemID = :itemID")
    suspend fun getWearCountByItem(itemID: Long): Int

    @Query("SELECT COUNT(*) FROM DB_WearLog WHERE invisible = 0 AND matchID = :matchID")
    suspend fun getWearCountByMatch(matchID: Long): Int

    /**
     * MAX on the text dates yields the latest day; null when the item has no visible log.
     */
    @Query("SELECT MAX(date) FROM DB_WearLog WHERE invisible = 0 AND itemID = :itemID")
    suspend fun getLastWearDateByItem(itemID: Long): String?

    @Query("SELECT MAX(date) FROM DB_WearLog WHERE invisible = 0 AND matchID = :matchID")
    suspend fun getLastWearDateByMatch(matchID: Long): String?

    @Query("DELETE FROM DB_WearLog WHERE date = :date AND wardrobeID = :wardrobeID")
    suspend fun deleteByDate(wardrobeID: Long, date: String)

    /**
     * Days without visible logs are absent rather than listed with 0.
     */
    @Query("SELECT date, COUNT(*) as count FROM DB_WearLog WHERE wardrobeID = :wardrobeID AND date BETWEEN :startDate AND :endDate AND invisible = 0 GROUP BY date ORDER BY date ASC")
    suspend fun getCalendarDataCountInRange(startDate: String, endDate: String, wardrobeID: Long): List<DateWearCount>

    /**
     * Returns a row count, not a flag: any value above 0 means the day has visible logs.
     */
    @Query("SELECT COUNT(*) FROM DB_WearLog WHERE date = :date AND invisible = 0 AND wardrobeID = :wardrobeID")
    suspend fun hasCalendarDataForDate(date: String, wardrobeID: Long): Int

    /**
     * Three visible logs spread over two days give 2.
     */
    @Query("SELECT COUNT(DISTINCT date) FROM DB_WearLog WHERE invisible = 0 AND itemID = :itemID")
    suspend fun getDistinctWearDaysByItem(itemID: Long): Int

    @Query("SELECT COUNT(DISTINCT date) FROM DB_WearLog WHERE invisible = 0 AND matchID = :matchID")
    suspend fun getDistinctWearDaysByMatch(matchID: Long): Int

    /**
     * Visible logs per item with the item's name, most worn first.
     */
    @Query("SELECT l.itemID AS itemID, i.name AS itemName, COUNT(*) AS wearCount FROM DB_WearLog l LEFT JOIN DB_Item i ON i.ID = l.itemID WHERE l.itemID > 0 AND l.invisible = 0 AND l.wardrobeID = :wardrobeID GROUP BY l.itemID ORDER BY wearCount DESC")
    suspend fun getWearFrequencyByItem(wardrobeID: Long): List<ItemWearFrequency>

    /**
     * LEFT JOIN keeps logs whose match row no longer exists; their matchName comes back null. The
     * same holds for itemName in getWearFrequencyByItem.
     */
    @Query("SELECT l.matchID AS matchID, m.name AS matchName, COUNT(*) AS wearCount FROM DB_WearLog l LEFT JOIN DB_MatchItem m ON m.ID = l.matchID WHERE l.matchID > 0 AND l.invisible = 0 AND l.wardrobeID = :wardrobeID GROUP BY l.matchID ORDER BY wearCount DESC")
    suspend fun getWearFrequencyByMatch(wardrobeID: Long): List<MatchWearFrequency>

    /**
     * weather is compared as exact text, so the argument must equal the stored value.
     */
    @Query("SELECT COUNT(*) FROM DB_WearLog WHERE weather = :weather AND invisible = 0 AND wardrobeID = :wardrobeID")
    suspend fun getCountByWeather(wardrobeID: Long, weather: String): Int

    @Query("SELECT * FROM DB_WearLog WHERE weather = :weather AND invisible = 0 AND wardrobeID = :wardrobeID ORDER BY date DESC, sortIndex ASC")
    suspend fun getByWeather(wardrobeID: Long, weather: String): List<WearLogModel>

    /**
     * itemCount counts the visible item logs (itemID > 0) of each date.
     */
    @Query("""
        SELECT date,
               SUM(CASE WHEN itemID > 0 THEN 1 ELSE 0 END) as itemCount
        FROM DB_WearLog
        WHERE invisible = 0 AND wardrobeID = :wardrobeID AND date BETWEEN :startDate AND :endDate
        GROUP BY date
        ORDER BY date ASC
    """)
    /**
     * Dates without any visible log are missing. A date with only match logs appears with
     * itemCount 0, and a date with two item logs and one match log gives 2.
     */
    suspend fun getDailyWearStats(wardrobeID: Long, startDate: String, endDate: String): List<DailyWearStats>

    @Query("""
        SELECT substr(date, 1, 7) as month,
               COUNT(*) as count,
               COUNT(DISTINCT date) as days
        FROM DB_WearLog
        WHERE invisible = 0 AND wardrobeID = :wardrobeID AND date BETWEEN :startDate AND :endDate
        GROUP BY substr(date, 1, 7)
        ORDER BY month ASC
    """)
    /**
     * The first seven characters of date serve as the month key, so dates must start with year and
     * month in exactly that width. A month holding five visible logs on three days gives count 5
     * and days 3.
     */
    suspend fun getMonthlyWearStats(wardrobeID: Long, startDate: String, endDate: String): List<MonthlyWearStats>

    /**
     * An item worn on many days counts once.
     */
    @Query("SELECT COUNT(DISTINCT itemID) FROM DB_WearLog WHERE invisible = 0 AND itemID > 0 AND wardrobeID = :wardrobeID")
    suspend fun getWornItemCount(wardrobeID: Long): Int

    @Query("SELECT COUNT(DISTINCT matchID) FROM DB_WearLog WHERE invisible = 0 AND matchID > 0 AND wardrobeID = :wardrobeID")
    suspend fun getWornMatchCount(wardrobeID: Long): Int

    @Query("SELECT COUNT(*) FROM DB_WearLog WHERE invisible = 0 AND wardrobeID = :wardrobeID")
    suspend fun getTotalWearLogCount(wardrobeID: Long): Int

    @Query("SELECT COUNT(DISTINCT date) FROM DB_WearLog WHERE invisible = 0 AND wardrobeID = :wardrobeID")
    suspend fun getTotalWearDays(wardrobeID: Long): Int

    /**
     * Prefix match: month is joined with '%', so it must equal the leading characters of the
     * stored dates. A '%' or '_' inside month acts as a wildcard.
     */
    @Query("SELECT COUNT(*) FROM DB_WearLog WHERE date LIKE :month || '%' AND invisible = 0 AND wardrobeID = :wardrobeID")
    suspend fun getWearCountByMonth(wardrobeID: Long, month: String): Int

    @Query("SELECT COUNT(DISTINCT date) FROM DB_WearLog WHERE date LIKE :month || '%' AND invisible = 0 AND wardrobeID = :wardrobeID")
    suspend fun getWearDaysByMonth(wardrobeID: Long, month: String): Int

    @Query("SELECT COUNT(*) FROM DB_WearLog WHERE date LIKE :year || '%' AND invisible = 0 AND wardrobeID = :wardrobeID")
    suspend fun getWearCountByYear(wardrobeID: Long, year: String): Int

    @Query("SELECT COUNT(DISTINCT date) FROM DB_WearLog WHERE date LIKE :year || '%' AND invisible = 0 AND wardrobeID = :wardrobeID")
    suspend fun getWearDaysByYear(wardrobeID: Long, year: String): Int

    @Query("SELECT COUNT(*) FROM DB_WearLog WHERE diaryID = :diaryID")
    suspend fun getCountByDiary(diaryID: Long): Int

    @Query("SELECT COUNT(*) FROM DB_WearLog")
    suspend fun getAllWearLogsCount(): Int

    /**
     * Item logs created through a match: no matchID of their own, but carrying the match
     * reference.
     */
    @Query("SELECT * FROM DB_WearLog WHERE matchID = 0 AND itemID = :itemID AND relatedMatchID IS NOT NULL ORDER BY date DESC, sortIndex ASC")
    suspend fun getItemRelatedMatchLogs(itemID: Long): List<WearLogModel>

    /**
     * relatedMatchID is text while matchID is a number, so the match reference is passed as a
     * String.
     */
    @Query("SELECT * FROM DB_WearLog WHERE matchID = 0 AND relatedMatchID = :relatedMatchID ORDER BY date DESC, sortIndex ASC")
    suspend fun getAllByRelatedMatchID(relatedMatchID: String): List<WearLogModel>

    /**
     * Removes every row carrying the reference on any date, in any wardrobe, hidden or not; unlike
     * getAllByRelatedMatchID there is no matchID = 0 filter.
     */
    @Query("DELETE FROM DB_WearLog WHERE relatedMatchID = :relatedMatchID")
    suspend fun deleteByRelatedMatchID(relatedMatchID: String)

    /**
     * EXISTS stops at the first matching row, and Room maps its 0 or 1 to Boolean; the invisible
     * flag is not checked. Because = never matches NULL, the item's own logs are never found here.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM DB_WearLog WHERE date = :date AND itemID = :itemID AND relatedMatchID = :relatedMatchID)")
    suspend fun existsItemRelatedLog(itemID: Long, date: String, relatedMatchID: String): Boolean

    // An item's own log is one not created through a match
    @Query("SELECT EXISTS(SELECT 1 FROM DB_WearLog WHERE itemID = :itemID AND relatedMatchID IS NULL AND date = :date)")
    suspend fun existsItemOwnLog(itemID: Long, date: String): Boolean

    /**
     * Unlike the item version, this has no relatedMatchID filter, so any log holding the match
     * id counts as its own log.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM DB_WearLog WHERE matchID = :matchID AND date = :date)")
    suspend fun existsMatchOwnLog(matchID: Long, date: String): Boolean

    @Query("SELECT * FROM DB_WearLog WHERE itemID = :itemID AND relatedMatchID IS NULL AND date = :date")
    suspend fun getOwnLogsByItemAndDate(itemID: Long, date: String): List<WearLogModel>

    @Query("SELECT COUNT(*) FROM DB_WearLog WHERE itemID = :itemID AND relatedMatchID IS NULL AND date = :date")
    suspend fun getOwnLogsCountByItemAndDate(itemID: Long, date: String): Int

    /**
     * Counts across all dates, items and wardrobes, hidden rows included.
     */
    @Query("SELECT COUNT(*) FROM DB_WearLog WHERE relatedMatchID = :relatedMatchID")
    suspend fun countMatchRelatedItemWears(relatedMatchID: String): Int

    /**
     * Ties in wearCount come back in no fixed order.
     */
    @Query("""
        SELECT l.itemID as itemID, i.name as itemName, COUNT(*) as wearCount
        FROM DB_WearLog l LEFT JOIN DB_Item i ON i.ID = l.itemID
        WHERE l.invisible = 0 AND l.itemID > 0 AND l.wardrobeID = :wardrobeID AND l.date BETWEEN :startDate AND :endDate
        GROUP BY l.itemID ORDER BY wearCount DESC LIMIT :limit
    """)
    /**
     * BETWEEN is inclusive at both ends. limit defaults to 10 and caps the number of items
     * returned, not the logs counted.
     */
    suspend fun getTopWornItems(wardrobeID: Long, startDate: String, endDate: String, limit: Int = 10): List<TopWornItemStats>

    /**
     * matchID is aliased to itemID so the same TopWornItemStats type can hold match results.
     */
    @Query("""
        SELECT l.matchID as itemID, m.name as itemName, COUNT(*) as wearCount
        FROM DB_WearLog l LEFT JOIN DB_MatchItem m ON m.ID = l.matchID
        WHERE l.invisible = 0 AND l.matchID > 0 AND l.wardrobeID = :wardrobeID AND l.date BETWEEN :startDate AND :endDate
        GROUP BY l.matchID ORDER BY wearCount DESC LIMIT :limit
    """)
    /**
     * A null itemName marks a log whose match row is gone, since the join is LEFT.
     */
    suspend fun getTopWornMatches(wardrobeID: Long, startDate: String, endDate: String, limit: Int = 10): List<TopWornItemStats>

    /**
     * Hard delete, hidden rows too. Logs the item got through a match carry its itemID, so they
     * are removed as well.
     */
    @Query("DELETE FROM DB_WearLog WHERE itemID = :itemID")
    suspend fun deleteByItemID(itemID: Long)

    /**
     * Only rows with this matchID are removed. Item logs made through the match have matchID 0 and
     * remain; deleteByRelatedMatchID removes those.
     */
    @Query("DELETE FROM DB_WearLog WHERE matchID = :matchID")
    suspend fun deleteByMatchID(matchID: Long)

    @Query("DELETE FROM DB_WearLog WHERE wardrobeID = :wardrobeID")
    suspend fun deleteByWardrobeID(wardrobeID: Long)

    /**
     * Soft hide: the row stays, and every query filtering invisible = 0 stops counting it until
     * markVisible.
     */
    @Query("UPDATE DB_WearLog SET invisible = 1 WHERE ID = :wearLogID")
    suspend fun markInvisible(wearLogID: Long)

    @Query("UPDATE DB_WearLog SET invisible = 0 WHERE ID = :wearLogID")
    suspend fun markVisible(wearLogID: Long)

    @Query("UPDATE DB_WearLog SET invisible = 1 WHERE itemID = :itemID")
    suspend fun markInvisibleByItemID(itemID: Long)

    @Query("UPDATE DB_WearLog SET invisible = 0 WHERE itemID = :itemID")
    suspend fun markVisibleByItemID(itemID: Long)

    @Query("SELECT EXISTS(SELECT 1 FROM DB_WearLog WHERE date = :date AND itemID = :itemID AND relatedMatchID = :relatedMatchID)")
    suspend fun existsMatchRelatedItemLog(date: String, itemID: Long, relatedMatchID: String): Boolean

    /**
     * Removes only the item's match-made log on that day; its own logs have relatedMatchID NULL
     * and are never matched by =.
     */
    @Query("DELETE FROM DB_WearLog WHERE date = :date AND itemID = :itemID AND relatedMatchID = :relatedMatchID")
    suspend fun deleteMatchRelatedItemLog(date: String, itemID: Long, relatedMatchID: String)

    /**
     * matchID = 0 keeps the match's own rows out, leaving the day's item logs produced through the
     * reference.
     */
    @Query("SELECT * FROM DB_WearLog WHERE date = :date AND matchID = 0 AND relatedMatchID = :relatedMatchID ORDER BY sortIndex ASC")
    suspend fun getMatchRelatedItemLogsByDate(date: String, relatedMatchID: String): List<WearLogModel>

    /**
     * Only the listed days are removed; other days of the match remain.
     */
    @Query("DELETE FROM DB_WearLog WHERE matchID = :matchID AND date IN (:dates)")
    suspend fun deleteByMatchIDAndDates(matchID: Long, dates: List<String>)

    /**
     * Own logs only; logs made through a match on those days are kept.
     */
    @Query("DELETE FROM DB_WearLog WHERE itemID = :itemID AND relatedMatchID IS NULL AND date IN (:dates)")
    suspend fun deleteItemOwnLogsBatch(itemID: Long, dates: List<String>)

    @Query("DELETE FROM DB_WearLog WHERE relatedMatchID = :relatedMatchID AND date IN (:dates)")
    suspend fun deleteMatchRelatedWearLogsBatch(relatedMatchID: String, dates: List<String>)

    /**
     * The two IN lists combine as a cross product: two dates and two itemIDs remove up to four
     * rows, one per day-and-item pair.
     */
    @Query("DELETE FROM DB_WearLog WHERE date IN (:dates) AND itemID IN (:itemIDs) AND relatedMatchID = :relatedMatchID")
    suspend fun deleteMatchRelatedItemLogs(dates: List<String>, itemIDs: List<Long>, relatedMatchID: String)
}
