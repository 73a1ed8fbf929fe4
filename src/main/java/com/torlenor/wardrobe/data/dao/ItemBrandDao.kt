/*
 * Room access to DB_Brand rows. Per-wardrobe reads sort by idx and name checks stay within one
 * wardrobe, but search and getAllBrands look at the brands of every wardrobe. search matches the
 * keyword anywhere inside name or pinyin, and a % or _ in the keyword acts as a LIKE wildcard.
 * getMaxIndex returns the top idx, or 0 for a wardrobe with no brands. isNameExists leaves out the
 * row with excludeID, so an edited brand does not match its own name.
 */
package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.torlenor.wardrobe.data.model.ItemBrandModel
import kotlinx.coroutines.flow.Flow

/**
 * 品牌DAO接口
 */
@Dao
interface ItemBrandDao {

    /**
     * 插入单个品牌
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(brand: ItemBrandModel): Long

    /**
     * 批量插入品牌
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBatch(brands: List<ItemBrandModel>): List<Long>

    /**
     * 更新单个品牌
     */
    @Update
    suspend fun update(brand: ItemBrandModel)

    /**
     * 批量更新品牌
     */
    @Update
    suspend fun updateBatch(brands: List<ItemBrandModel>)

    /**
     * 删除单个品牌
     */
    @Delete
    suspend fun delete(brand: ItemBrandModel)

    /**
     * 根据ID获取品牌
     */
    @Query("SELECT * FROM DB_Brand WHERE ID = :id")
    suspend fun getById(id: Long): ItemBrandModel?

    /**
     * 获取衣柜的所有品牌（按排序索引）
     */
    @Query("SELECT * FROM DB_Brand WHERE wardrobeID = :wardrobeID ORDER BY idx ASC")
    suspend fun getByWardrobeID(wardrobeID: Long): List<ItemBrandModel>

    /**
     * 获取衣柜的所有品牌（Flow版本，实时更新）
     */
    @Query("SELECT * FROM DB_Brand WHERE wardrobeID = :wardrobeID ORDER BY idx ASC")
    fun getByWardrobeIDFlow(wardrobeID: Long): Flow<List<ItemBrandModel>>

    /**
     * 获取衣柜中最大的排序索引
     */
    @Query("SELECT COALESCE(MAX(idx), 0) FROM DB_Brand WHERE wardrobeID = :wardrobeID")
    suspend fun getMaxIndex(wardrobeID: Long): Long

    /**
     * 检查品牌名称是否已存在（用于验证唯一性）
     */
    @Query("SELECT EXISTS(SELECT 1 FROM DB_Brand WHERE name = :name AND wardrobeID = :wardrobeID AND ID != :excludeID)")
    suspend fun isNameExists(name: String, wardrobeID: Long, excludeID: Long = -1): Boolean

    /**
     * 搜索品牌（按名称、拼音）
     */
    @Query("SELECT * FROM DB_Brand WHERE name LIKE '%' || :keyword || '%' OR pinyin LIKE '%' || :keyword || '%'")
    suspend fun search(keyword: String): List<ItemBrandModel>

    /**
     * Returns every brand in the table, across wardrobes and with no ORDER BY, so the order is
     * whatever SQLite yields.
     */
    @Query("SELECT * FROM DB_Brand")
    suspend fun getAllBrands(): List<ItemBrandModel>

    /**
     * Removes all brands of one wardrobe; other wardrobes are untouched.
     */
    @Query("DELETE FROM DB_Brand WHERE wardrobeID = :wardrobeID")
    suspend fun deleteByWardrobeID(wardrobeID: Long)

    /**
     * 更新数据排序
     */
    @Query("UPDATE DB_Brand SET idx = :newIdx WHERE ID = :brandID")
    suspend fun updateIndex(brandID: Long, newIdx: Long)
}
