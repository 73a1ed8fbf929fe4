/*
 * Reads and writes the DB_Location tree, where parentID links each location to its parent and idx
 * orders siblings. Every call except insert, update and getByIdUnscoped is limited to one
 * wardrobeID. Sibling lists sort by idx then ID, so equal idx values still come back in a fixed
 * order. Deleting locations takes deleteByIDs plus clearItemLocations on the same IDs.
 * clearItemLocations writes 0 into DB_Item.location so items no longer point at a removed row.
 */
package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.torlenor.wardrobe.data.model.ItemLocationModel
import kotlinx.coroutines.flow.Flow

@Dao
interface ItemLocationDao {
    @Insert
    suspend fun insert(location: ItemLocationModel): Long

    @Update
    suspend fun update(location: ItemLocationModel)

    /**
     * Returns the number of rows changed. It is 0 when the ID is not under that wardrobe and
     * parentID, so a stale parentID turns the write into a no-op.
     */
    @Query("UPDATE DB_Location SET idx = :newIdx WHERE ID = :locationID AND wardrobeID = :wardrobeID AND parentID = :parentID")
    suspend fun updateIndex(locationID: Long, wardrobeID: Long, parentID: Long, newIdx: Long): Int

    /**
     * Rows come grouped by parentID ascending, and each group is in idx then ID order.
     */
    @Query("SELECT * FROM DB_Location WHERE wardrobeID = :wardrobeID ORDER BY parentID ASC, idx ASC, ID ASC")
    suspend fun getByWardrobeID(wardrobeID: Long): List<ItemLocationModel>

    @Query("SELECT * FROM DB_Location WHERE wardrobeID = :wardrobeID ORDER BY parentID ASC, idx ASC, ID ASC")
    fun getByWardrobeIDFlow(wardrobeID: Long): Flow<List<ItemLocationModel>>

    @Query("SELECT * FROM DB_Location WHERE wardrobeID = :wardrobeID AND parentID = :parentID ORDER BY idx ASC, ID ASC")
    suspend fun getChildren(wardrobeID: Long, parentID: Long): List<ItemLocationModel>

    /**
     * Returns null when the ID belongs to another wardrobe; getByIdUnscoped drops that check.
     */
    @Query("SELECT * FROM DB_Location WHERE ID = :id AND wardrobeID = :wardrobeID")
    suspend fun getById(id: Long, wardrobeID: Long): ItemLocationModel?

    @Query("SELECT * FROM DB_Location WHERE ID = :id")
    suspend fun getByIdUnscoped(id: Long): ItemLocationModel?

    /**
     * Null when the parent has no children.
     */
    @Query("SELECT MAX(idx) FROM DB_Location WHERE wardrobeID = :wardrobeID AND parentID = :parentID")
    suspend fun getMaxIndex(wardrobeID: Long, parentID: Long): Long?

    /**
     * Names are compared case-insensitively. excludeID -1 checks every sibling. Pass the
     * location's own id when renaming so it does not collide with itself.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM DB_Location WHERE wardrobeID = :wardrobeID AND parentID = :parentID AND name = :name COLLATE NOCASE AND ID != :excludeID)")
    suspend fun isNameExists(name: String, wardrobeID: Long, parentID: Long, excludeID: Long = -1L): Boolean

    /**
     * Items that point at these IDs are left as they are; clearItemLocations resets them.
     */
    @Query("DELETE FROM DB_Location WHERE wardrobeID = :wardrobeID AND ID IN (:locationIDs)")
    suspend fun deleteByIDs(wardrobeID: Long, locationIDs: List<Long>)

    // 将引用这些存放位置的单品重置为未设置位置
    @Query("UPDATE DB_Item SET location = 0 WHERE wardrobeID = :wardrobeID AND location IN (:locationIDs)")
    suspend fun clearItemLocations(wardrobeID: Long, locationIDs: List<Long>)
}
