/*
 * Room access to DB_Inspiration rows, each in a wardrobe and optionally in a collection, with
 * collectionID 0 meaning uncategorized. Lists sort by globalOrder ascending, and getMinGlobalOrder
 * gives the lowest value in use. Collection changes go through resetCollection and
 * moveToCollection, which also stamp updatedAt, while updateGlobalOrder changes the order only.
 */
package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.torlenor.wardrobe.data.model.InspirationModel
import kotlinx.coroutines.flow.Flow

@Dao
interface InspirationDao {

    /**
     * Returns every inspiration of the wardrobe, categorized or not, lowest globalOrder first.
     */
    @Query("SELECT * FROM DB_Inspiration WHERE wardrobeID = :wardrobeID ORDER BY globalOrder ASC")
    suspend fun getByWardrobeID(wardrobeID: Long): List<InspirationModel>

    @Query("SELECT * FROM DB_Inspiration WHERE wardrobeID = :wardrobeID ORDER BY globalOrder ASC")
    fun getByWardrobeIDFlow(wardrobeID: Long): Flow<List<InspirationModel>>

    /**
     * Uncategorized rows have collectionID 0. Use getUncategorized for those.
     */
    @Query("SELECT * FROM DB_Inspiration WHERE wardrobeID = :wardrobeID AND collectionID = :collectionID ORDER BY globalOrder ASC")
    suspend fun getByCollectionID(wardrobeID: Long, collectionID: Long): List<InspirationModel>

    /**
     * Flow form of getByCollectionID; passing 0 yields the uncategorized rows, since the query
     * matches collectionID directly.
     */
    @Query("SELECT * FROM DB_Inspiration WHERE wardrobeID = :wardrobeID AND collectionID = :collectionID ORDER BY globalOrder ASC")
    fun getByCollectionIDFlow(wardrobeID: Long, collectionID: Long): Flow<List<InspirationModel>>

    /**
     * AND binds tighter than OR, so wardrobeID is repeated in each branch to keep both the name
     * match and the remark match inside the wardrobe. A % or _ in the keyword acts as a LIKE
     * wildcard.
     */
    @Query("SELECT * FROM DB_Inspiration WHERE wardrobeID = :wardrobeID AND name LIKE '%' || :keyword || '%' OR wardrobeID = :wardrobeID AND remark LIKE '%' || :keyword || '%'")
    suspend fun search(wardrobeID: Long, keyword: String): List<InspirationModel>

    @Query("SELECT * FROM DB_Inspiration WHERE ID = :id")
    suspend fun getById(id: Long): InspirationModel?

    @Query("SELECT * FROM DB_Inspiration WHERE ID IN (:ids)")
    suspend fun getByIds(ids: List<Long>): List<InspirationModel>

    /**
     * Uncategorized means collectionID 0.
     */
    @Query("SELECT * FROM DB_Inspiration WHERE collectionID = 0 AND wardrobeID = :wardrobeID ORDER BY globalOrder ASC")
    suspend fun getUncategorized(wardrobeID: Long): List<InspirationModel>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(inspiration: InspirationModel): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBatch(inspirations: List<InspirationModel>): List<Long>

    @Update
    suspend fun update(inspiration: InspirationModel)

    @Update
    suspend fun updateBatch(inspirations: List<InspirationModel>)

    /**
     * Moves every row of the collection to 0 (uncategorized), with no wardrobe filter, and stamps
     * the given updatedAt on each row.
     */
    @Query("UPDATE DB_Inspiration SET collectionID = 0, updatedAt = :updatedAt WHERE collectionID = :collectionID")
    suspend fun resetCollection(collectionID: Long, updatedAt: Long)

    /**
     * Sets the collection and updatedAt on each listed row; IDs with no row are skipped silently.
     */
    @Query("UPDATE DB_Inspiration SET collectionID = :collectionID, updatedAt = :updatedAt WHERE ID IN (:ids)")
    suspend fun moveToCollection(ids: List<Long>, collectionID: Long, updatedAt: Long)

    /**
     * Writes only globalOrder; updatedAt is left as it was.
     */
    @Query("UPDATE DB_Inspiration SET globalOrder = :order WHERE ID = :id")
    suspend fun updateGlobalOrder(id: Long, order: Long)

    /**
     * Lowest globalOrder in the wardrobe, or 0 when it is empty. Because lists sort ascending, a
     * row given one less sorts first: a minimum of 5 means a row set to 4 goes to the top.
     */
    @Query("SELECT COALESCE(MIN(globalOrder), 0) FROM DB_Inspiration WHERE wardrobeID = :wardrobeID")
    suspend fun getMinGlobalOrder(wardrobeID: Long): Long

    @Delete
    suspend fun delete(inspiration: InspirationModel)

    @Query("DELETE FROM DB_Inspiration WHERE ID = :id")
    suspend fun deleteById(id: Long)

    /**
     * Deletes all listed IDs in one statement; unknown IDs are ignored.
     */
    @Query("DELETE FROM DB_Inspiration WHERE ID IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)

    @Query("DELETE FROM DB_Inspiration WHERE wardrobeID = :wardrobeID")
    suspend fun deleteByWardrobeID(wardrobeID: Long)

    /**
     * Counts only the given collection.
     */
    @Query("SELECT COUNT(*) FROM DB_Inspiration WHERE wardrobeID = :wardrobeID AND collectionID = :collectionID")
    suspend fun getCountByCollectionID(wardrobeID: Long, collectionID: Long): Int

    /**
     * Counts all rows of the wardrobe, uncategorized ones included.
     */
    @Query("SELECT COUNT(*) FROM DB_Inspiration WHERE wardrobeID = :wardrobeID")
    suspend fun getCountByWardrobeID(wardrobeID: Long): Int

    /**
     * Returns rows of every wardrobe, with no ORDER BY.
     */
    @Query("SELECT * FROM DB_Inspiration")
    suspend fun getAll(): List<InspirationModel>

    /**
     * Counts rows across all wardrobes.
     */
    @Query("SELECT COUNT(*) FROM DB_Inspiration")
    suspend fun getCount(): Int
}
