/*
 * Room access to DB_InspirationCollection rows, which group inspirations within each wardrobe.
 * Lists sort by idx, getMaxIndex gives the top idx, and names are checked for uniqueness within
 * one wardrobe.
 */
package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.torlenor.wardrobe.data.model.InspirationCollectionModel
import kotlinx.coroutines.flow.Flow

/**
 * Collections are ordered by idx within a wardrobe.
 */
@Dao
interface InspirationCollectionDao {

    /**
     * Rows with equal idx come back in no defined order.
     */
    @Query("SELECT * FROM DB_InspirationCollection WHERE wardrobeID = :wardrobeID ORDER BY idx ASC")
    suspend fun getByWardrobeID(wardrobeID: Long): List<InspirationCollectionModel>

    @Query("SELECT * FROM DB_InspirationCollection WHERE wardrobeID = :wardrobeID ORDER BY idx ASC")
    fun getByWardrobeIDFlow(wardrobeID: Long): Flow<List<InspirationCollectionModel>>

    @Query("SELECT * FROM DB_InspirationCollection WHERE ID = :id")
    suspend fun getById(id: Long): InspirationCollectionModel?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(collection: InspirationCollectionModel): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBatch(collections: List<InspirationCollectionModel>): List<Long>

    @Update
    suspend fun update(collection: InspirationCollectionModel)

    @Update
    suspend fun updateBatch(collections: List<InspirationCollectionModel>)

    /**
     * Writes the idx sort index.
     */
    @Query("UPDATE DB_InspirationCollection SET idx = :idx WHERE ID = :id")
    suspend fun updateIndex(id: Long, idx: Long)

    @Delete
    suspend fun delete(collection: InspirationCollectionModel)

    /**
     * Deletes by ID alone, so no entity object is needed; an unknown ID deletes nothing.
     */
    @Query("DELETE FROM DB_InspirationCollection WHERE ID = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM DB_InspirationCollection WHERE wardrobeID = :wardrobeID")
    suspend fun deleteByWardrobeID(wardrobeID: Long)

    /**
     * Highest idx in the wardrobe, or 0 when it has no collections: idx values 0, 2 and 5 give 5,
     * and an empty wardrobe also gives 0.
     */
    @Query("SELECT COALESCE(MAX(idx), 0) FROM DB_InspirationCollection WHERE wardrobeID = :wardrobeID")
    suspend fun getMaxIndex(wardrobeID: Long): Long

    /**
     * Parameters run wardrobeID then name, unlike the isNameExists of ClassDao, ColorDao and
     * ItemBrandDao. The default -1L counts every row with that name; pass the edited row's ID to
     * leave it out.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM DB_InspirationCollection WHERE wardrobeID = :wardrobeID AND name = :name AND ID != :excludeID)")
    suspend fun isNameExists(wardrobeID: Long, name: String, excludeID: Long = -1L): Boolean

    /**
     * Counts the collections of every wardrobe, not just one.
     */
    @Query("SELECT COUNT(*) FROM DB_InspirationCollection")
    suspend fun getCount(): Int
}
