/*
 * Stores one remark per wardrobe and date string and lists which dates in a range carry remarks;
 * BETWEEN compares the date strings as text, so the range is only right when the stored format
 * sorts in date order.
 */
package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torlenor.wardrobe.data.model.CalendarRemarkModel

/**
 * 日历备注DAO接口
 */
@Dao
interface CalendarRemarkDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(remark: CalendarRemarkModel): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBatch(remarks: List<CalendarRemarkModel>)

    /**
     * Clears that day's remark; if no row matches, nothing is deleted and no error is raised.
     */
    @Query("DELETE FROM DB_CalendarRemark WHERE wardrobeID = :wardrobeID AND date = :date")
    suspend fun deleteByWardrobeAndDate(wardrobeID: Long, date: String)

    @Query("SELECT * FROM DB_CalendarRemark WHERE wardrobeID = :wardrobeID AND date = :date")
    suspend fun getByWardrobeAndDate(wardrobeID: Long, date: String): CalendarRemarkModel?

    @Query("SELECT date FROM DB_CalendarRemark WHERE wardrobeID = :wardrobeID AND date BETWEEN :startDate AND :endDate")
    suspend fun getRemarkDatesInRange(wardrobeID: Long, startDate: String, endDate: String): List<String>

    /**
     * Has no ORDER BY, so rows come back in whatever order SQLite yields.
     */
    @Query("SELECT * FROM DB_CalendarRemark WHERE wardrobeID = :wardrobeID")
    suspend fun getByWardrobeID(wardrobeID: Long): List<CalendarRemarkModel>

    @Query("DELETE FROM DB_CalendarRemark WHERE wardrobeID = :wardrobeID")
    suspend fun deleteByWardrobeID(wardrobeID: Long)
}
