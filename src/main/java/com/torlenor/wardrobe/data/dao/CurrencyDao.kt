/*
 * Room access to the DB_Currency table; none of these queries filter by wardrobe, so lists and
 * counts cover every currency.
 */
package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.torlenor.wardrobe.data.model.CurrencyModel
import kotlinx.coroutines.flow.Flow

@Dao
interface CurrencyDao {
    /**
     * Emits the full list, sorted by name, and emits it again after each write to DB_Currency.
     */
    @Query("SELECT * FROM DB_Currency ORDER BY name ASC")
    fun getAllFlow(): Flow<List<CurrencyModel>>
    
    @Query("SELECT * FROM DB_Currency ORDER BY name ASC")
    suspend fun getAll(): List<CurrencyModel>
    
    /**
     * Null when no row has this ID.
     */
    @Query("SELECT * FROM DB_Currency WHERE ID = :id")
    suspend fun getById(id: Long): CurrencyModel?
    
    @Query("SELECT * FROM DB_Currency WHERE code = :code")
    suspend fun getByCode(code: String): CurrencyModel?
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(currency: CurrencyModel): Long
    
    @Update
    suspend fun update(currency: CurrencyModel)
    
    @Delete
    suspend fun delete(currency: CurrencyModel)
    
    /**
     * Counts every row; 0 means the table is empty.
     */
    @Query("SELECT COUNT(*) FROM DB_Currency")
    suspend fun getCount(): Int
}
