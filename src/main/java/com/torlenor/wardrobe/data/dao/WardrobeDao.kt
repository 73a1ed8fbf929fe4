/*
 * Manages wardrobe rows, owned by UserID and ordered by idx, then ID, with extra listings by
 * CreateDate. updateWardrobeOrder writes idx 0, 1, 2, ... in one transaction. getMaxIndex returns
 * -1 for an empty table, so max + 1 gives 0 for a first wardrobe. Name uniqueness is checked
 * across all wardrobes, not per user.
 */
package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.torlenor.wardrobe.data.model.WardrobeModel
import kotlinx.coroutines.flow.Flow

/**
 * 衣柜（WardrobeModel）数据访问对象。
 *
 * 支持衣柜维度的 CRUD、用户归属查询、重命名碰撞检测以及多种排序策略。
 */
@Dao
interface WardrobeDao {

    /**
     * Returns the generated row ID of the new wardrobe.
     */
    @Insert
    suspend fun insert(wardrobe: WardrobeModel): Long

    /**
     * Returns the new IDs in input order.
     */
    @Insert
    suspend fun insertBatch(wardrobes: List<WardrobeModel>): List<Long>

    @Update
    suspend fun update(wardrobe: WardrobeModel)

    /**
     * Each wardrobe is matched by primary key, and entries without a matching row change nothing.
     */
    @Update
    suspend fun updateBatch(wardrobes: List<WardrobeModel>)

    @Delete
    suspend fun delete(wardrobe: WardrobeModel)

    /**
     * Returns an empty list when the user has no wardrobes.
     */
    @Query("SELECT * FROM DB_Wardrobe WHERE UserID = :userID ORDER BY idx ASC, ID ASC")
    suspend fun getByUserID(userID: Long): List<WardrobeModel>

    @Query("SELECT * FROM DB_Wardrobe WHERE UserID = :userID ORDER BY idx ASC, ID ASC")
    fun getByUserIDFlow(userID: Long): Flow<List<WardrobeModel>>

    /**
     * Returns null when no wardrobe has the ID.
     */
    @Query("SELECT * FROM DB_Wardrobe WHERE ID = :id")
    suspend fun getById(id: Long): WardrobeModel?

    @Query("SELECT * FROM DB_Wardrobe WHERE Name = :name")
    suspend fun getByName(name: String): WardrobeModel?

    @Query("SELECT EXISTS(SELECT 1 FROM DB_Wardrobe WHERE Name = :name AND ID != :excludeID)")
    suspend fun isNameExists(name: String, excludeID: Long = -1L): Boolean

    /**
     * Writes the idx of a single row; updateWardrobeOrder calls it once per wardrobe.
     */
    @Query("UPDATE DB_Wardrobe SET idx = :newIdx WHERE ID = :wardrobeID")
    suspend fun updateIndex(wardrobeID: Long, newIdx: Long)

    /**
     * 批量更新衣柜排序。
     * 传入排序后的衣柜 ID 列表，自动为每个衣柜写入 0, 1, 2, ... 的 `Index` 值。
     * @param wardrobeIDs 按新顺序排列的衣柜 ID 列表
     */
    @Transaction
    suspend fun updateWardrobeOrder(wardrobeIDs: List<Long>) {
        // Example: [5, 2] gives wardrobe 5 idx 0 and wardrobe 2 idx 1. Wardrobes left out keep
        // their idx and may tie with the new values, and ties fall back to ID order.
        for ((i, wId) in wardrobeIDs.withIndex()) {
            // Under @Transaction, an exception here undoes all idx writes made earlier in the
            // loop.
            updateIndex(wId, i.toLong())
        }
    }

    /**
     * Counts only this user's wardrobes, while getWardrobeCount counts all of them.
     */
    @Query("SELECT COUNT(*) FROM DB_Wardrobe WHERE UserID = :userID")
    suspend fun getCountByUser(userID: Long): Int

    /**
     * Returns the wardrobes of all users together.
     */
    @Query("SELECT * FROM DB_Wardrobe ORDER BY idx ASC, ID ASC")
    suspend fun getAll(): List<WardrobeModel>

    /**
     * There is no ORDER BY, so SQLite picks which row comes first, and it need not be getAll's
     * first element.
     */
    @Query("SELECT * FROM DB_Wardrobe LIMIT 1")
    suspend fun getFirstWardrobe(): WardrobeModel?

    @Query("SELECT * FROM DB_Wardrobe ORDER BY idx ASC, ID ASC")
    fun getAllFlow(): Flow<List<WardrobeModel>>

    /**
     * IFNULL turns the NULL of an empty table into -1, so this never returns null even though the
     * type allows it.
     */
    @Query("SELECT IFNULL(MAX(idx), -1) FROM DB_Wardrobe")
    suspend fun getMaxIndex(): Long?

    /**
     * 按创建时间倒序获取所有衣柜（不分页，用于需要全量数据的场景）
     */
    @Query("SELECT * FROM DB_Wardrobe ORDER BY CreateDate DESC, ID ASC")
    suspend fun getAllByCreateDate(): List<WardrobeModel>

    /**
     * 按创建时间正序获取所有衣柜。
     */
    @Query("SELECT * FROM DB_Wardrobe ORDER BY CreateDate ASC, ID ASC")
    suspend fun getAllByCreateDateAsc(): List<WardrobeModel>

    /**
     * 计算衣柜总数
     */
    @Query("SELECT COUNT(*) FROM DB_Wardrobe")
    suspend fun getWardrobeCount(): Int
}
