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
 * Visible matches share item_status = 0, archived_by_sold_status = 0 and status = 0. Memory lists
 * also need memory = 1 and a non-null memory_order.
 */
@Dao
interface MatchItemDao {
    @Query("SELECT * FROM match_items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 ORDER BY COALESCE(order_number, 0) DESC, CASE WHEN order_number IS NULL THEN 0 ELSE 1 END ASC, id DESC")
    suspend fun getByWardrobeID(wardrobeID: Long): List<MatchItemModel>

    /**
     * Follows the same order rule as ItemDao: order_number highest first with NULL as 0, NULL
     * before explicit 0 on ties, then id DESC.
     */
    @Query("SELECT * FROM match_items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 ORDER BY COALESCE(order_number, 0) DESC, CASE WHEN order_number IS NULL THEN 0 ELSE 1 END ASC, id DESC")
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

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBatch(matchItems: List<MatchItemModel>): List<Long>

    @Delete
    suspend fun delete(matchItem: MatchItemModel)
    
    @Query("DELETE FROM match_items WHERE wardrobeID = :wardrobeID")
    suspend fun deleteByWardrobeID(wardrobeID: Long)

    @Query("SELECT * FROM match_items ORDER BY COALESCE(memory_order, id) DESC")
    suspend fun getAll(): List<MatchItemModel>

    @Query("SELECT * FROM match_items WHERE wardrobeID = :wardrobeID AND (:seasonMask = 0 OR season = :seasonMask) AND (itemIds LIKE '%' || :keyword || '%' OR type LIKE '%' || :keyword || '%' OR modelIds LIKE '%' || :keyword || '%') ORDER BY COALESCE(memory_order, id) DESC")
    suspend fun searchMatches(wardrobeID: Long, keyword: String, seasonMask: Int = 0): List<MatchItemModel>

    @Query("SELECT * FROM match_items WHERE id = :id")
    suspend fun getById(id: Long): MatchItemModel?

    @Query("SELECT * FROM match_items WHERE id IN (:ids)")
    suspend fun getByIds(ids: List<Long>): List<MatchItemModel>

    /**
     * Rows without a memory_order are left out even when memory = 1. At most 5000 rows are
     * returned, highest memory_order first.
     */
    @Query(
        "SELECT * FROM match_items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory_order IS NOT NULL AND memory = 1 " +
                "ORDER BY memory_order DESC " +
                "LIMIT 5000"
    )
    suspend fun getMemoryMatches(wardrobeID: Long): List<MatchItemModel>

    @Query("SELECT MIN(CAST(memory_order AS INTEGER)) FROM match_items WHERE wardrobeID = :wardrobeID AND memory_order IS NOT NULL AND memory = 1")
    suspend fun getMinGlobalOrder(wardrobeID: Long): Long?

    @Query("UPDATE match_items SET memory_order = :order WHERE id = :matchID")
    suspend fun updateGlobalOrder(matchID: Long, order: Long)

    /**
     * Clears all three flags, whereas moveToTrash only sets status, so restoring also brings back
     * a sold-archived match.
     */
    @Query("UPDATE match_items SET item_status = 0, archived_by_sold_status = 0, status = 0 WHERE id = :matchID")
    suspend fun restoreMatch(matchID: Long)

    @Query(
        "SELECT * FROM match_items WHERE wardrobeID = :wardrobeId AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 " +
                "AND (:seasonMask = 0 OR season = :seasonMask) " +
                "AND (occasion IS NULL OR occasion = 0) " +
                "ORDER BY COALESCE(memory_order, id) DESC " +
                "LIMIT 5000"
    )
    /**
     * seasonMask 0 disables the season test; otherwise season must equal it exactly, not share a
     * bit.
     */
    suspend fun getMatchesWithoutOccasionAndSeason(wardrobeId: Long, seasonMask: Int = 0): List<MatchItemModel>

    /**
     * When sortType is 'price', rows sort by currPrice descending; for any other value only id
     * DESC applies.
     */
    @Query("SELECT * FROM match_items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 ORDER BY CASE WHEN :sortType = 'price' THEN currPrice END DESC, id DESC")
    suspend fun getMatchesWithSort(wardrobeID: Long, sortType: String): List<MatchItemModel>

    /**
     * This is a bitwise test: a match qualifies if its occasion shares any bit with occasionMask.
     * Only the newest 200 are returned.
     */
    @Query(
        "SELECT * FROM match_items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND (occasion & :occasionMask) != 0 " +
                "ORDER BY id DESC " +
                "LIMIT 200"
    )
    suspend fun getByOccasion(wardrobeID: Long, occasionMask: Long): List<MatchItemModel>

    @Query(
        "SELECT * FROM match_items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND (occasion & :occasionID) != 0 " +
                "ORDER BY id DESC"
    )
    suspend fun getByOccasionID(wardrobeID: Long, occasionID: String): List<MatchItemModel>

    /**
     * "Without occasion" means occasion is NULL or 0, and the result is capped at 5000 rows.
     */
    @Query(
        "SELECT * FROM match_items WHERE wardrobeID = :wardrobeId AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 " +
                "AND (occasion IS NULL OR occasion = 0) " +
                "ORDER BY COALESCE(memory_order, id) DESC " +
                "LIMIT 5000"
    )
    suspend fun getMatchesWithoutOccasion(wardrobeId: Long): List<MatchItemModel>

    @Query("SELECT COUNT(*) FROM match_items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0")
    suspend fun getTotalMatchCount(wardrobeID: Long): Int

    @Query("SELECT COUNT(*) FROM match_items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0")
    suspend fun getActiveMatchCount(wardrobeID: Long): Int

    /**
     * Counts status = 1 only, while deleteTrashMatches also removes sold-archived rows.
     */
    @Query("SELECT COUNT(*) FROM match_items WHERE wardrobeID = :wardrobeID AND status = 1")
    suspend fun getTrashMatchCount(wardrobeID: Long): Int

    @Query("SELECT COUNT(*) FROM match_items")
    suspend fun getAllMatchesCount(): Int

    @Query("DELETE FROM match_items WHERE wardrobeID = :wardrobeID AND (status = 1 OR archived_by_sold_status = 1)")
    suspend fun deleteTrashMatches(wardrobeID: Long)

    @Query("SELECT * FROM match_items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory_order IS NOT NULL AND memory = 1 ORDER BY memory_order DESC")
    suspend fun getActiveByWardrobeID(wardrobeID: Long): List<MatchItemModel>

    @Query("SELECT * FROM match_items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory_order IS NOT NULL AND memory = 1 ORDER BY memory_order DESC")
    fun getActiveByWardrobeIDFlow(wardrobeID: Long): Flow<List<MatchItemModel>>

    /**
     * This is narrower than deleteTrashMatches: rows must also have item_status 0, must not be
     * sold-archived, and must have a memory_order.
     */
    @Query("SELECT * FROM match_items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 1 AND memory_order IS NOT NULL")
    suspend fun getTrashMatches(wardrobeID: Long): List<MatchItemModel>

    @Query("SELECT * FROM match_items WHERE status = 0")
    suspend fun getAllActive(): List<MatchItemModel>

    /**
     * A match qualifies if its matchType shares any bit with type.
     */
    @Query("SELECT * FROM match_items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory_order IS NOT NULL AND memory = 1 AND (matchType & :type) != 0 ORDER BY memory_order DESC")
    suspend fun getByType(wardrobeID: Long, type: Int): List<MatchItemModel>

    @Query("SELECT COUNT(*) FROM match_items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory = 1 AND (matchType & :type) != 0")
    suspend fun getCountByType(wardrobeID: Long, type: Int): Int

    @Query("SELECT * FROM match_items WHERE wardrobeID = :wardrobeID AND status = 0 AND relatedItems LIKE '%' || :itemID || '%' ORDER BY COALESCE(memory_order, id) DESC")
    suspend fun getByRelatedItem(wardrobeID: Long, itemID: String): List<MatchItemModel>

    /**
     * Has no status filter, so trashed and sold-archived matches are returned too.
     */
    @Query("SELECT * FROM match_items WHERE wardrobeID = :wardrobeID AND relatedItems LIKE '%' || :itemID || '%' COLLATE NOCASE")
    suspend fun getAllByRelatedItem(wardrobeID: Long, itemID: String): List<MatchItemModel>

    @Query("SELECT * FROM match_items WHERE wardrobeID = :wardrobeID AND status = 0 AND tags IS NOT NULL AND tags LIKE '%' || :tag || '%'")
    suspend fun getByTag(wardrobeID: Long, tag: String): List<MatchItemModel>

    @Query("SELECT COUNT(*) FROM match_items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory = 1")
    suspend fun getCountByWardrobeIDIncludingHidden(wardrobeID: Long): Int

    @Query("SELECT * FROM match_items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND (season & :seasonMask) != 0 AND memory = 1")
    suspend fun getBySeason(wardrobeID: Long, seasonMask: Long): List<MatchItemModel>

    @Query(
        "SELECT * FROM match_items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 " +
                "AND (occasion & :occasionID) != 0 AND memory = 1 " +
                "AND (:seasonMask = 0 OR season = :seasonMask) " +
                "ORDER BY id DESC"
    )
    suspend fun getByOccasionIDAndSeason(wardrobeID: Long, occasionID: String, seasonMask: Int = 0): List<MatchItemModel>

    // 最近使用 & 搭配次数
    @Query(
        """
        SELECT match_items.*, logs.date as last_use_date 
        FROM match_items 
        LEFT JOIN (
            SELECT matchItemID, MAX(date) as date 
            FROM wear_logs 
            GROUP BY matchItemID
        ) as logs ON match_items.id = logs.matchItemID 
        WHERE match_items.wardrobeID = :wardrobeID 
        ORDER BY logs.date DESC
    """
    )
    /**
     * The LEFT JOIN reads wear_logs of every entityType with no status filter. Unworn matches get
     * a NULL date and sort last.
     */
    suspend fun getMatchesWithRecentUseDate(wardrobeID: Long): List<MatchItemRecentStats>

    @Query(
        """
        SELECT match_items.*, IFNULL((SELECT COUNT(*) FROM wear_logs WHERE wear_logs.matchItemID = match_items.id), 0) as total_usage_count 
        FROM match_items 
        WHERE match_items.wardrobeID = :wardrobeID AND match_items.status = 0 
        ORDER BY total_usage_count DESC, match_items.id DESC
    """
    )
    /**
     * Counts every wear_logs row pointing at the match, and only status = 0 matches are listed.
     */
    suspend fun getMatchesWithWearCount(wardrobeID: Long): List<MatchItemWearStats>

    /* 划重点：
    @Query 只负责执行语言
    Dao 接口负责“对外提供什么样的数据库能力”
    suspend 单次获取当前
    Flow 持续监听（自动通知）
    */
    @Query("UPDATE match_items SET wardrobeID = :newWardrobeID WHERE id = :matchID")
    suspend fun moveToWardrobe(matchID: Long, newWardrobeID: Long)

    @Query("UPDATE match_items SET memory = 1 WHERE id = :matchID")
    suspend fun moveToMemory(matchID: Long)

    /**
     * Sets only status. No trash time is written, and sold-archived state is left untouched.
     */
    @Query("UPDATE match_items SET status = 1 WHERE id = :matchID")
    suspend fun moveToTrash(matchID: Long)
}
