package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.torlenor.wardrobe.data.model.ItemLocationModel
import kotlinx.coroutines.flow.Flow

/**
 * Each location belongs to one wardrobe, and locations form a tree through parentID; idx orders
 * siblings.
 */
@Dao
interface ItemLocationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(location: ItemLocationModel): Long

    @Update
    suspend fun update(location: ItemLocationModel)

    // 将引用这些存放位置的单品重置为未设置位置
    @Query("UPDATE items SET location = 0 WHERE wardrobeID = :wardrobeID AND location IN (:locationIDs)")
    suspend fun clearItemLocations(wardrobeID: Long, locationIDs: List<Long>)

    @Query("DELETE FROM item_locations WHERE id IN (:locationIDs) AND wardrobeID = :wardrobeID")
    suspend fun deleteByIDs(wardrobeID: Long, locationIDs: List<Long>)

    @Query("SELECT * FROM item_locations WHERE id = :id AND wardrobeID = :wardrobeID")
    suspend fun getById(id: Long, wardrobeID: Long): ItemLocationModel?

    @Query("SELECT * FROM item_locations WHERE id = :id")
    suspend fun getByIdUnscoped(id: Long): ItemLocationModel?

    @Query("SELECT * FROM item_locations WHERE wardrobeID = :wardrobeID ORDER BY idx ASC")
    suspend fun getByWardrobeID(wardrobeID: Long): List<ItemLocationModel>

    @Query("SELECT * FROM item_locations WHERE wardrobeID = :wardrobeID ORDER BY idx ASC")
    fun getByWardrobeIDFlow(wardrobeID: Long): Flow<List<ItemLocationModel>>

    @Query("SELECT * FROM item_locations WHERE wardrobeID = :wardrobeID AND parentID = :parentID")
    suspend fun getChildren(wardrobeID: Long, parentID: Long): List<ItemLocationModel>

    /**
     * COALESCE returns 0 when the parent has no children, which is the same result as when the
     * largest idx is 0.
     */
    @Query("SELECT COALESCE(MAX(idx), 0) FROM item_locations WHERE wardrobeID = :wardrobeID AND parentID = :parentID")
    suspend fun getMaxIndex(wardrobeID: Long, parentID: Long): Long

    /**
     * excludeID -1 checks every sibling. Pass the location's own id when renaming so it does not
     * collide with itself.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM item_locations WHERE wardrobeID = :wardrobeID AND name = :name AND parentID = :parentID AND (:excludeID = -1 OR id != :excludeID))")
    suspend fun isNameExists(name: String, wardrobeID: Long, parentID: Long, excludeID: Long = -1L): Boolean

    /**
     * Returns the number of rows changed, which is 0 if the id is not under that wardrobe and
     * parent.
     */
    @Query("UPDATE item_locations SET idx = :newIdx WHERE id = :locationID AND wardrobeID = :wardrobeID AND parentID = :parentID")
    suspend fun updateIndex(locationID: Long, wardrobeID: Long, parentID: Long, newIdx: Long): Int
}
