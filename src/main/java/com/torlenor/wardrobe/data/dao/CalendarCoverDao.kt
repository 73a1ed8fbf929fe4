/*
 * Stores per-day calendar cover rows keyed by wardrobe and date string, with lookups and deletes
 * by day, by linked wear-log IDs, or for a whole wardrobe.
 */
package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torlenor.wardrobe.data.model.CalendarCoverModel

/**
 * 日历封面DAO接口
 */
@Dao
interface CalendarCoverDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(cover: CalendarCoverModel): Long

    /**
     * Each row goes in under REPLACE, the same as insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBatch(covers: List<CalendarCoverModel>)

    @Query("DELETE FROM DB_CalendarCover WHERE wardrobeID = :wardrobeID AND date = :date")
    suspend fun deleteByWardrobeAndDate(wardrobeID: Long, date: String)

    /**
     * Returns null when the day has no cover; the date must match the stored string exactly, since
     * it is compared as text.
     */
    @Query("SELECT * FROM DB_CalendarCover WHERE wardrobeID = :wardrobeID AND date = :date")
    suspend fun getByWardrobeAndDate(wardrobeID: Long, date: String): CalendarCoverModel?

    @Query("SELECT * FROM DB_CalendarCover WHERE wardrobeID = :wardrobeID")
    suspend fun getByWardrobeID(wardrobeID: Long): List<CalendarCoverModel>

    /**
     * 删除与指定穿搭记录关联的日历封面
     * @param wardrobeID 衣柜ID
     * @param wearLogIDs 穿搭记录ID列表
     * @return 删除的记录数
     */
    @Query("DELETE FROM DB_CalendarCover WHERE wardrobeID = :wardrobeID AND wearLogID IN (:wearLogIDs)")
    suspend fun deleteByWearLogIDs(wardrobeID: Long, wearLogIDs: List<Long>): Int

    /**
     * Removes every cover of the wardrobe, whatever its date or wear log.
     */
    @Query("DELETE FROM DB_CalendarCover WHERE wardrobeID = :wardrobeID")
    suspend fun deleteByWardrobeID(wardrobeID: Long)
}
