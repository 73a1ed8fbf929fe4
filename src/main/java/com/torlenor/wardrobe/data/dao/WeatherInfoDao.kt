/*
 * Declares Room access to DB_Weather, whose rows are looked up by wardrobe and date. Room
 * generates each method as one SQL statement with no shared state. Reads by date alone span all
 * wardrobes, while the wardrobe variants narrow to one.
 */
package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.torlenor.wardrobe.data.model.WeatherInfoModel
import kotlinx.coroutines.flow.Flow

@Dao
interface WeatherInfoDao {

    @Insert
    suspend fun insert(weather: WeatherInfoModel): Long

    @Update
    suspend fun update(weather: WeatherInfoModel)

    @Delete
    suspend fun delete(weather: WeatherInfoModel)

    @Query("SELECT * FROM DB_Weather WHERE wardrobeID = :wardrobeID ORDER BY date ASC")
    suspend fun getByWardrobeID(wardrobeID: Long): List<WeatherInfoModel>

    /**
     * Where several rows share wardrobe and date, LIMIT 1 returns one of them with no fixed
     * choice. deleteDuplicatesByWardrobeAndDate keeps a given ID and removes the rest.
     */
    @Query("SELECT * FROM DB_Weather WHERE wardrobeID = :wardrobeID AND date = :date LIMIT 1")
    suspend fun getByWardrobeAndDate(wardrobeID: Long, date: String): WeatherInfoModel?

    @Query("SELECT * FROM DB_Weather WHERE wardrobeID = :wardrobeID AND date BETWEEN :startDate AND :endDate ORDER BY date ASC")
    suspend fun getByWardrobeAndDateRange(wardrobeID: Long, startDate: String, endDate: String): List<WeatherInfoModel>

    @Query("SELECT * FROM DB_Weather ORDER BY wardrobeID ASC, date ASC")
    suspend fun getAllOrdered(): List<WeatherInfoModel>

    /**
     * No wardrobe filter: any wardrobe's row for the day may come back.
     */
    @Query("SELECT * FROM DB_Weather WHERE date = :date LIMIT 1")
    suspend fun getByDate(date: String): WeatherInfoModel?

    @Query("SELECT * FROM DB_Weather WHERE date = :date LIMIT 1")
    fun getByDateFlow(date: String): Flow<WeatherInfoModel?>

    /**
     * Newest day first, unlike the other lists here.
     */
    @Query("SELECT * FROM DB_Weather WHERE date BETWEEN :startDate AND :endDate ORDER BY date DESC")
    suspend fun getByDateRange(startDate: String, endDate: String): List<WeatherInfoModel>

    @Query("SELECT * FROM DB_Weather WHERE ID = :id")
    suspend fun getById(id: Long): WeatherInfoModel?

    @Query("DELETE FROM DB_Weather WHERE wardrobeID = :wardrobeId AND date = :date AND ID != :keepId")
    suspend fun deleteDuplicatesByWardrobeAndDate(wardrobeId: Long, date: String, keepId: Long)

    @Query("DELETE FROM DB_Weather WHERE wardrobeID = :wardrobeID")
    suspend fun deleteByWardrobeID(wardrobeID: Long)

    @Query("DELETE FROM DB_Weather WHERE wardrobeID = :wardrobeID AND date = :date")
    suspend fun deleteByWardrobeAndDate(wardrobeID: Long, date: String)
}
