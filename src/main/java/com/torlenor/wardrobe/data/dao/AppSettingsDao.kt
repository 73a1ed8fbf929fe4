/*
 * Reads and writes key/value rows of DB_Settings through Room, by ID or by key; the Flow lookup
 * re-emits whenever the table changes.
 */
package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.torlenor.wardrobe.data.model.AppSettingsModel
import kotlinx.coroutines.flow.Flow

/**
 * APP设置DAO
 */
@Dao
interface AppSettingsDao {

    /**
     * On a primary-key or unique-index clash, REPLACE deletes the old row and inserts this one;
     * returns the new row ID.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(settings: AppSettingsModel): Long

    @Update
    suspend fun update(settings: AppSettingsModel)

    @Delete
    suspend fun delete(settings: AppSettingsModel)

    @Query("SELECT * FROM DB_Settings WHERE ID = :id")
    suspend fun getById(id: Long): AppSettingsModel?

    @Query("SELECT * FROM DB_Settings WHERE key = :key")
    suspend fun getByKey(key: String): AppSettingsModel?

    @Query("SELECT * FROM DB_Settings WHERE key = :key")
    fun getByKeyFlow(key: String): Flow<AppSettingsModel?>

    @Query("DELETE FROM DB_Settings WHERE key = :key")
    suspend fun deleteByKey(key: String)

    /**
     * Returns the number of rows changed; 0 means no row had the key, and nothing is inserted.
     */
    @Query("UPDATE DB_Settings SET value = :value WHERE key = :key")
    suspend fun updateValueByKey(key: String, value: String): Int
}
