package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.torlenor.wardrobe.data.model.ColorModel
import kotlinx.coroutines.flow.Flow

/**
 * 颜色DAO接口
 */
@Dao
interface ColorDao {

    /**
     * 插入单个颜色
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(color: ColorModel): Long

    /**
     * 批量插入颜色
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBatch(colors: List<ColorModel>): List<Long>

    /**
     * 更新单个颜色
     */
    @Update
    suspend fun update(color: ColorModel)

    /**
     * 批量更新颜色
     */
    @Update
    suspend fun updateBatch(colors: List<ColorModel>)

    /**
     * 删除单个颜色
     */
    @Delete
    suspend fun delete(color: ColorModel)

    /**
     * 根据ID获取颜色
     */
    @Query("SELECT * FROM DB_Color WHERE ID = :id")
    suspend fun getById(id: Long): ColorModel?

    /**
     * 获取衣柜的所有颜色（按排序索引）
     */
    @Query("SELECT * FROM DB_Color WHERE wardrobeID = :wardrobeID ORDER BY idx ASC")
    suspend fun getByWardrobeID(wardrobeID: Long): List<ColorModel>

    /**
     * 获取衣柜的所有颜色（Flow版本，实时更新）
     */
    @Query("SELECT * FROM DB_Color WHERE wardrobeID = :wardrobeID ORDER BY idx ASC")
    fun getByWardrobeIDFlow(wardrobeID: Long): Flow<List<ColorModel>>

    /**
     * 根据HEX值查找颜色
     */
    @Query("SELECT * FROM DB_Color WHERE hex = :hex AND wardrobeID = :wardrobeID")
    suspend fun getByHex(hex: String, wardrobeID: Long): ColorModel?

    /**
     * 获取所有衣柜中的颜色（按HEX值查找颜色）
     */
    @Query("SELECT * FROM DB_Color WHERE hex = :hex LIMIT 1")
    suspend fun getByHex(hex: String): ColorModel?

    /**
     * 获取衣柜中颜色的数量
     */
    @Query("SELECT COUNT(*) FROM DB_Color WHERE wardrobeID = :wardrobeID")
    suspend fun getCountByWardrobe(wardrobeID: Long): Int

    /**
     * 获取衣柜中最大的排序索引
     */
    @Query("SELECT COALESCE(MAX(idx), 0) FROM DB_Color WHERE wardrobeID = :wardrobeID")
    suspend fun getMaxIndex(wardrobeID: Long): Long

    /**
     * 检查颜色HEX值是否已存在（用于验证唯一性）
     */
    @Query("SELECT EXISTS(SELECT 1 FROM DB_Color WHERE hex = :hex AND wardrobeID = :wardrobeID AND ID != :excludeID)")
    suspend fun isHexExists(hex: String, wardrobeID: Long, excludeID: Long = -1): Boolean

    /**
     * 检查颜色名称是否已存在（用于验证唯一性）
     */
    @Query("SELECT EXISTS(SELECT 1 FROM DB_Color WHERE name = :name AND wardrobeID = :wardrobeID AND ID != :excludeID)")
    suspend fun isNameExists(name: String, wardrobeID: Long, excludeID: Long = -1): Boolean

    /**
     * 删除指定衣柜的所有颜色
     */
    @Query("DELETE FROM DB_Color WHERE wardrobeID = :wardrobeID")
    suspend fun deleteByWardrobeID(wardrobeID: Long)

    /**
     * 更新数据排序
     */
    @Query("UPDATE DB_Color SET idx = :newIdx WHERE ID = :colorID")
    suspend fun updateIndex(colorID: Long, newIdx: Long)
}
