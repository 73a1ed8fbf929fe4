package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.torlenor.wardrobe.data.model.ItemLongWearPeriodModel

/**
 * 物品常穿时段 DAO (Item Long Wear Period DAO)
 * 
 * | 方法 | 用途 | 参数 |
 * |------|------|------|
 * | [insert] | 插入单个常穿时段 | period - 时段模型 |
 * | [insertBatch] | 批量插入常穿时段 | periods - 时段列表 |
 * | [getByID] | 根据ID获取常穿时段 | id - 时段ID |
 * | [getByItemID] | 根据物品UID获取常穿时段 | itemID - 物品UID |
 * | [getByItemIDs] | 根据物品ID列表获取常穿时段 | itemIDs - 物品ID列表 |
 * | [getOngoingByItemID] | 根据物品UID获取进行中的常穿时段 | itemID - 物品UID |
 * | [update] | 更新常穿时段 | period - 时段模型 |
 * | [delete] | 删除常穿时段 | period - 时段模型 |
 * | [updateWardrobeIDForItem] | 更新某物品所有常穿时段的wardrobeID | itemID / targetWardrobeID / updateTimestamp |
 * | [getAll] | 获取所有常穿时段 | - |
 * | [deleteByID] | 根据ID删除常穿时段 | id - 时段ID |
 * | [deleteByItemID] | 根据物品UID删除所有常穿时段 | itemID - 物品UID |
 * | [deleteAll] | 删除所有常穿时段 | - |
 * 
 * - 常穿时段与物品通过 itemID (UID) 关联
 */
@Dao
interface ItemLongWearPeriodDao {

    /**
     * 插入单个常穿时段
     */
    @Insert
    suspend fun insert(period: ItemLongWearPeriodModel): Long

    /**
     * 批量插入常穿时段
     */
    @Insert
    suspend fun insertBatch(periods: List<ItemLongWearPeriodModel>): List<Long>

    /**
     * 更新常穿时段
     */
    @Update
    suspend fun update(period: ItemLongWearPeriodModel)

    /**
     * 删除常穿时段
     */
    @Delete
    suspend fun delete(period: ItemLongWearPeriodModel)

    /**
     * 更新某物品所有常穿时段的wardrobeID
     */
    @Query("UPDATE DB_ItemLongWearPeriod SET wardrobeID = :targetWardrobeID, updateDate = :updateTimestamp WHERE itemID = :itemID")
    suspend fun updateWardrobeIDForItem(itemID: Long, targetWardrobeID: Long, updateTimestamp: Long)

    /**
     * 根据ID获取常穿时段
     */
    @Query("SELECT * FROM DB_ItemLongWearPeriod WHERE ID = :id")
    suspend fun getByID(id: Long): ItemLongWearPeriodModel?

    /**
     * 根据物品UID获取常穿时段列表
     * @param itemID 物品UID
     */
    @Query("SELECT * FROM DB_ItemLongWearPeriod WHERE itemID = :itemID ORDER BY startDate DESC")
    suspend fun getByItemID(itemID: Long): List<ItemLongWearPeriodModel>

    /**
     * 批量根据物品UID列表获取常穿时段
     * 
     * - 单次查询拉取所有物品的常穿时段，避免N次独立查询
     */
    @Query("SELECT * FROM DB_ItemLongWearPeriod WHERE itemID IN (:itemIDs)")
    suspend fun getByItemIDs(itemIDs: List<Long>): List<ItemLongWearPeriodModel>

    /**
     * 根据物品ID获取进行中的常穿时段（endDate为空的时段）
     * 每个物品最多只能有一个进行中的常穿时段
     */
    @Query("SELECT * FROM DB_ItemLongWearPeriod WHERE itemID = :itemID AND endDate = '' LIMIT 1")
    suspend fun getOngoingByItemID(itemID: Long): ItemLongWearPeriodModel?

    /**
     * 获取所有常穿时段
     */
    @Query("SELECT * FROM DB_ItemLongWearPeriod ORDER BY itemID ASC, startDate DESC")
    suspend fun getAll(): List<ItemLongWearPeriodModel>



    /**
     * 根据ID删除常穿时段
     */
    @Query("DELETE FROM DB_ItemLongWearPeriod WHERE ID = :id")
    suspend fun deleteByID(id: Long)

    /**
     * 根据物品UID删除所有常穿时段
     * 
     * @param itemID 物品UID
     */
    @Query("DELETE FROM DB_ItemLongWearPeriod WHERE itemID = :itemID")
    suspend fun deleteByItemID(itemID: Long)

    /**
     * 删除所有常穿时段
     */
    @Query("DELETE FROM DB_ItemLongWearPeriod")
    suspend fun deleteAll()
}
