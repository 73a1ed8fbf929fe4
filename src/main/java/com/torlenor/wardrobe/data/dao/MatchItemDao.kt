package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.MatchItemRecentStats
import com.torlenor.wardrobe.data.model.MatchItemWearStats
import kotlinx.coroutines.flow.Flow

/**
 * Visible matches have trash = 0; memory lists also need memory = 1. Lists are ordered by
 * globalOrder, highest first.
 */
@Dao
interface MatchItemDao {
    @Query("SELECT * FROM DB_MatchItem WHERE wardrobeID = :wardrobeID AND trash = 0 ORDER BY globalOrder DESC, ID DESC")
    suspend fun getByWardrobeID(wardrobeID: Long): List<MatchItemModel>

    /**
     * Follows the same order rule as ItemDao: globalOrder highest first, then ID DESC.
     */
    @Query("SELECT * FROM DB_MatchItem WHERE wardrobeID = :wardrobeID AND trash = 0 ORDER BY globalOrder DESC, ID DESC")
    fun getByWardrobeIDFlow(wardrobeID: Long): Flow<List<MatchItemModel>>

    /**
     * REPLACE deletes any row with the same primary key before inserting the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(matchItem: MatchItemModel): Long

    @Update
    suspend fun update(matchItem: MatchItemModel)

    @Update
    suspend fun updateBatch(matchItems: List<MatchItemModel>)

    /**
     * Writes the same occasion IDs and bit mask to every listed match and returns the rows
     * changed.
     */
    @Query("UPDATE DB_MatchItem SET occassionIDs = :occasionIds, occassionBitMask = :occasionBitMask WHERE ID IN (:matchIds)")
    suspend fun updateOccasions(matchIds: List<Long>, occasionIds: String, occasionBitMask: Long): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBatch(matchItems: List<MatchItemModel>): List<Long>

    @Delete
    suspend fun delete(matchItem: MatchItemModel)
    
    @Query("DELETE FROM DB_MatchItem WHERE wardrobeID = :wardrobeID")
    suspend fun deleteByWardrobeID(wardrobeID: Long)

    @Query("SELECT * FROM DB_MatchItem ORDER BY globalOrder DESC, ID DESC")
    suspend fun getAll(): List<MatchItemModel>

    @Query("SELECT * FROM DB_MatchItem WHERE wardrobeID = :wardrobeID AND trash = 0 AND (:seasonMask = 0 OR (season_int & :seasonMask) != 0) AND (name LIKE '%' || :keyword || '%' OR remark LIKE '%' || :keyword || '%') ORDER BY globalOrder DESC, ID DESC")
    suspend fun searchMatches(wardrobeID: Long, keyword: String, seasonMask: Int = 0): List<MatchItemModel>

    @Query("SELECT * FROM DB_MatchItem WHERE ID = :id")
    suspend fun getById(id: Long): MatchItemModel?

    @Query("SELECT * FROM DB_MatchItem WHERE ID IN (:ids)")
    suspend fun getByIds(ids: List<Long>): List<MatchItemModel>

    /**
     * At most 5000 rows are returned, highest globalOrder first.
     */
    @Query(
        "SELECT * FROM DB_MatchItem WHERE wardrobeID = :wardrobeID AND trash = 0 AND memory = 1 " +
                "ORDER BY globalOrder DESC " +
                "LIMIT 5000"
    )
    suspend fun getMemoryMatches(wardrobeID: Long): List<MatchItemModel>

    @Query("SELECT MIN(globalOrder) FROM DB_MatchItem WHERE wardrobeID = :wardrobeID AND memory = 1")
    suspend fun getMinGlobalOrder(wardrobeID: Long): Long?

    @Query("UPDATE DB_MatchItem SET globalOrder = :order WHERE ID = :matchID")
    suspend fun updateGlobalOrder(matchID: Long, order: Long)

    /**
     * Clears the trash flag set by moveToTrash.
     */
    @Query("UPDATE DB_MatchItem SET trash = 0 WHERE ID = :matchID")
    suspend fun restoreMatch(matchID: Long)

    @Query(
        "SELECT * FROM DB_MatchItem WHERE wardrobeID = :wardrobeId AND trash = 0 " +
                "AND (:seasonMask = 0 OR (season_int & :seasonMask) != 0) " +
                "AND occassionBitMask = 0 " +
                "ORDER BY globalOrder DESC, ID DESC " +
                "LIMIT 5000"
    )
    /**
     * seasonMask 0 disables the season test; otherwise season_int must share a bit with it.
     */
    suspend fun getMatchesWithoutOccasionAndSeason(wardrobeId: Long, seasonMask: Int = 0): List<MatchItemModel>

    /**
     * When sortType is 'price', rows sort by the summed price of their related items descending;
     * for any other value only ID DESC applies.
     */
    @Query("SELECT * FROM DB_MatchItem WHERE wardrobeID = :wardrobeID AND trash = 0 ORDER BY CASE WHEN :sortType = 'price' THEN (SELECT SUM(i.price) FROM DB_Item i WHERE (',' || DB_MatchItem.relatedItemIDs || ',') LIKE '%,' || i.ID || ',%') END DESC, ID DESC")
    suspend fun getMatchesWithSort(wardrobeID: Long, sortType: String): List<MatchItemModel>

    /**
     * This is a bitwise test: a match qualifies if its occassionBitMask shares any bit with
     * occasionMask.
     * Only the newest 200 are returned.
     */
    @Query(
        "SELECT * FROM DB_MatchItem WHERE wardrobeID = :wardrobeID AND trash = 0 AND (occassionBitMask & :occasionMask) != 0 " +
                "ORDER BY ID DESC " +
                "LIMIT 200"
    )
    suspend fun getByOccasion(wardrobeID: Long, occasionMask: Long): List<MatchItemModel>

    @Query(
        "SELECT * FROM DB_MatchItem WHERE wardrobeID = :wardrobeID AND trash = 0 AND (',' || occassionIDs || ',') LIKE '%,' || :occasionID || ',%' " +
                "ORDER BY ID DESC"
    )
    suspend fun getByOccasionID(wardrobeID: Long, occasionID: String): List<MatchItemModel>

    /**
     * "Without occasion" means occassionBitMask is 0, and the result is capped at 5000 rows.
     */
    @Query(
        "SELECT * FROM DB_MatchItem WHERE wardrobeID = :wardrobeId AND trash = 0 " +
                "AND occassionBitMask = 0 " +
                "ORDER BY globalOrder DESC, ID DESC " +
                "LIMIT 5000"
    )
    suspend fun getMatchesWithoutOccasion(wardrobeId: Long): List<MatchItemModel>

    @Query("SELECT COUNT(*) FROM DB_MatchItem WHERE wardrobeID = :wardrobeID AND trash = 0")
    suspend fun getTotalMatchCount(wardrobeID: Long): Int

    @Query("SELECT COUNT(*) FROM DB_MatchItem WHERE wardrobeID = :wardrobeID AND trash = 0")
    suspend fun getActiveMatchCount(wardrobeID: Long): Int

    /**
     * Counts trashed matches of the wardrobe.
     */
    @Query("SELECT COUNT(*) FROM DB_MatchItem WHERE wardrobeID = :wardrobeID AND trash = 1")
    suspend fun getTrashMatchCount(wardrobeID: Long): Int

    @Query("SELECT COUNT(*) FROM DB_MatchItem")
    suspend fun getAllMatchesCount(): Int

    @Query("DELETE FROM DB_MatchItem WHERE wardrobeID = :wardrobeID AND trash = 1")
    suspend fun deleteTrashMatches(wardrobeID: Long)

    @Query("SELECT * FROM DB_MatchItem WHERE wardrobeID = :wardrobeID AND trash = 0 ORDER BY globalOrder DESC")
    suspend fun getActiveByWardrobeID(wardrobeID: Long): List<MatchItemModel>

    @Query("SELECT * FROM DB_MatchItem WHERE wardrobeID = :wardrobeID AND trash = 0 ORDER BY globalOrder DESC")
    fun getActiveByWardrobeIDFlow(wardrobeID: Long): Flow<List<MatchItemModel>>

    /**
     * The same rows deleteTrashMatches removes.
     */
    @Query("SELECT * FROM DB_MatchItem WHERE wardrobeID = :wardrobeID AND trash = 1")
    suspend fun getTrashMatches(wardrobeID: Long): List<MatchItemModel>

    @Query("SELECT * FROM DB_MatchItem WHERE trash = 0")
    suspend fun getAllActive(): List<MatchItemModel>

    /**
     * A match qualifies if its type shares any bit with the given type.
     */
    @Query("SELECT * FROM DB_MatchItem WHERE wardrobeID = :wardrobeID AND trash = 0 AND (type & :type) != 0 ORDER BY globalOrder DESC")
    suspend fun getByType(wardrobeID: Long, type: Int): List<MatchItemModel>

    @Query("SELECT COUNT(*) FROM DB_MatchItem WHERE wardrobeID = :wardrobeID AND trash = 0 AND (type & :type) != 0")
    suspend fun getCountByType(wardrobeID: Long, type: Int): Int

    @Query("SELECT * FROM DB_MatchItem WHERE wardrobeID = :wardrobeID AND trash = 0 AND (',' || relatedItemIDs || ',') LIKE '%,' || :itemID || ',%' ORDER BY globalOrder DESC, ID DESC")
    suspend fun getByRelatedItem(wardrobeID: Long, itemID: String): List<MatchItemModel>

    /**
     * Has no trash filter, so trashed matches are returned too.
     */
    @Query("SELECT * FROM DB_MatchItem WHERE wardrobeID = :wardrobeID AND (',' || relatedItemIDs || ',') LIKE '%,' || :itemID || ',%' COLLATE NOCASE")
    suspend fun getAllByRelatedItem(wardrobeID: Long, itemID: String): List<MatchItemModel>

    @Query("SELECT * FROM DB_MatchItem WHERE wardrobeID = :wardrobeID AND trash = 0 AND tags IS NOT NULL AND tags LIKE '%' || :tag || '%'")
    suspend fun getByTag(wardrobeID: Long, tag: String): List<MatchItemModel>

    @Query("SELECT COUNT(*) FROM DB_MatchItem WHERE wardrobeID = :wardrobeID AND trash = 0")
    suspend fun getCountByWardrobeIDIncludingHidden(wardrobeID: Long): Int

    @Query("SELECT * FROM DB_MatchItem WHERE wardrobeID = :wardrobeID AND trash = 0 AND (season_int & :seasonMask) != 0")
    suspend fun getBySeason(wardrobeID: Long, seasonMask: Long): List<MatchItemModel>

    @Query(
        "SELECT * FROM DB_MatchItem WHERE wardrobeID = :wardrobeID AND trash = 0 " +
                "AND (',' || occassionIDs || ',') LIKE '%,' || :occasionID || ',%' " +
                "AND (:seasonMask = 0 OR (season_int & :seasonMask) != 0) " +
                "ORDER BY ID DESC"
    )
    suspend fun getByOccasionIDAndSeason(wardrobeID: Long, occasionID: String, seasonMask: Int = 0): List<MatchItemModel>

    // 最近使用 & 搭配次数
    @Query(
        """
        SELECT DB_MatchItem.*, logs.date as recent 
        FROM DB_MatchItem 
        LEFT JOIN (
            SELECT matchID, MAX(date) as date 
            FROM DB_WearLog 
            WHERE matchID > 0 
            GROUP BY matchID
        ) as logs ON DB_MatchItem.ID = logs.matchID 
        WHERE DB_MatchItem.wardrobeID = :wardrobeID 
        ORDER BY logs.date DESC
    """
    )
    /**
     * recent is the latest date of the match's own logs (matchID), with no visibility filter.
     * Unworn matches get a NULL date and sort last.
     */
    suspend fun getMatchesWithRecentUseDate(wardrobeID: Long): List<MatchItemRecentStats>

    @Query(
        """
        SELECT DB_MatchItem.*, (SELECT COUNT(*) FROM DB_WearLog WHERE DB_WearLog.matchID = DB_MatchItem.ID) as wearCount 
        FROM DB_MatchItem 
        WHERE DB_MatchItem.wardrobeID = :wardrobeID AND DB_MatchItem.trash = 0 
        ORDER BY wearCount DESC, DB_MatchItem.ID DESC
    """
    )
    /**
     * Counts every wear log row pointing at the match, and only untrashed matches are listed.
     */
    suspend fun getMatchesWithWearCount(wardrobeID: Long): List<MatchItemWearStats>

    /* 划重点：
    @Query 只负责执行语言
    Dao 接口负责“对外提供什么样的数据库能力”
    suspend 单次获取当前
    Flow 持续监听（自动通知）
    */
    @Query("UPDATE DB_MatchItem SET wardrobeID = :newWardrobeID WHERE ID = :matchID")
    suspend fun moveToWardrobe(matchID: Long, newWardrobeID: Long)

    @Query("UPDATE DB_MatchItem SET memory = 1 WHERE ID = :matchID")
    suspend fun moveToMemory(matchID: Long)

    /**
     * Sets only the trash flag; no trash time is written.
     */
    @Query("UPDATE DB_MatchItem SET trash = 1 WHERE ID = :matchID")
    suspend fun moveToTrash(matchID: Long)
}
