/*
 * Reads and writes occasion rows of DB_Occassion, each scoped to one wardrobe by WardrobeID and
 * ordered by idx with ID as the tie-breaker. getMaxIndex gives the highest idx a wardrobe holds so
 * far. updateOccassionOrder rewrites idx for a whole list inside one transaction.
 */
package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.torlenor.wardrobe.data.model.OccassionModel
import kotlinx.coroutines.flow.Flow

/**
 * 场合（OccassionModel）数据访问对象。
 */
@Dao
interface OccassionDao {

    /**
     * Returns the generated row ID of the new occasion.
     */
    @Insert
    suspend fun insert(occassion: OccassionModel): Long

    @Update
    suspend fun update(occassion: OccassionModel)

    @Delete
    suspend fun delete(occassion: OccassionModel)

    @Query("SELECT * FROM DB_Occassion WHERE WardrobeID = :wardrobeID ORDER BY idx ASC, ID ASC")
    suspend fun getByWardrobeID(wardrobeID: Long): List<OccassionModel>

    /**
     * Same query as getByWardrobeID; Room runs it again and emits a new list whenever DB_Occassion
     * changes.
     */
    @Query("SELECT * FROM DB_Occassion WHERE WardrobeID = :wardrobeID ORDER BY idx ASC, ID ASC")
    fun getByWardrobeIDFlow(wardrobeID: Long): Flow<List<OccassionModel>>

    /**
     * Returns 0 for a wardrobe with no occasions.
     */
    @Query("SELECT COUNT(*) FROM DB_Occassion WHERE WardrobeID = :wardrobeID")
    suspend fun getCountByWardrobe(wardrobeID: Long): Int

    @Query("DELETE FROM DB_Occassion WHERE WardrobeID = :wardrobeID")
    suspend fun deleteByWardrobeID(wardrobeID: Long)

    /**
     * Sorts by name, and occasions with equal names fall back to ID order.
     */
    @Query("SELECT * FROM DB_Occassion WHERE WardrobeID = :wardrobeID ORDER BY Name ASC, ID ASC")
    suspend fun getByWardrobeIDOrderByName(wardrobeID: Long): List<OccassionModel>

    @Query("SELECT * FROM DB_Occassion WHERE ID = :id")
    suspend fun getById(id: Long): OccassionModel?

    @Query("SELECT EXISTS(SELECT 1 FROM DB_Occassion WHERE Name = :name AND WardrobeID = :wardrobeID AND ID != :excludeID)")
    suspend fun isNameExists(name: String, wardrobeID: Long, excludeID: Long = -1L): Boolean

    /**
     * 更新单个场合的排序索引。
     * @param occassionID 场合 ID
     * @param newIdx 新的排序索引
     */
    @Query("UPDATE DB_Occassion SET idx = :newIdx WHERE ID = :occassionID")
    suspend fun updateIndex(occassionID: Long, newIdx: Long)

    /**
     * 批量更新场合的排序索引。
     * 传入排序后的场合 ID 列表，自动写入 0, 1, 2, ... 到 `Index` 列。
     * @param occassionIDs 按新顺序排列的场合 ID 列表
     */
    @Transaction
    suspend fun updateOccassionOrder(occassionIDs: List<Long>) {
        // Example: [7, 3, 9] sets idx 7→0, 3→1, 9→2. A duplicated ID ends with its last position,
        // and occasions left out of the list keep their old idx.
        for ((i, occId) in occassionIDs.withIndex()) {
            // Because the loop runs under @Transaction, a failure in any update rolls back the
            // ones already made.
            updateIndex(occId, i.toLong())
        }
    }

    /**
     * MAX over no rows is NULL, so a wardrobe without occasions returns null.
     */
    @Query("SELECT MAX(idx) FROM DB_Occassion WHERE WardrobeID = :wardrobeID")
    suspend fun getMaxIndex(wardrobeID: Long): Long?
}
