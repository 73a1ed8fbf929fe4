package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.torlenor.wardrobe.data.model.BodyDataModel
import kotlinx.coroutines.flow.Flow

/**
 * 身体数据DAO接口
 */
@Dao
interface BodyDataDao {
    
    /**
     * 插入身体数据
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(bodyData: BodyDataModel): Long
    
    /**
     * 更新身体数据
     */
    @Update
    suspend fun update(bodyData: BodyDataModel)
    
    /**
     * 删除身体数据
     */
    @Delete
    suspend fun delete(bodyData: BodyDataModel)
    
    /**
     * 根据ID获取身体数据
     */
    @Query("SELECT * FROM DB_BodyData WHERE ID = :id")
    suspend fun getById(id: Long): BodyDataModel?
    
    /**
     * 获取衣柜的所有身体数据（按 type, index ASC 排序）
     */
    @Query("SELECT * FROM DB_BodyData WHERE wardrobeID = :wardrobeID ORDER BY type ASC, idx ASC")
    suspend fun getByWardrobeID(wardrobeID: Long): List<BodyDataModel>
    
    /**
     * 获取衣柜的所有身体数据（Flow版本，实时更新）
     */
    @Query("SELECT * FROM DB_BodyData WHERE wardrobeID = :wardrobeID ORDER BY type ASC, idx ASC")
    fun getByWardrobeIDFlow(wardrobeID: Long): Flow<List<BodyDataModel>>
    
    /**
     * 获取用户的所有身体数据
     */
    @Query("SELECT * FROM DB_BodyData WHERE userID = :userID ORDER BY createDate DESC")
    suspend fun getByUserID(userID: Long): List<BodyDataModel>
    
    /**
     * 获取用户的所有身体数据（Flow版本）
     */
    @Query("SELECT * FROM DB_BodyData WHERE userID = :userID ORDER BY createDate DESC")
    fun getByUserIDFlow(userID: Long): Flow<List<BodyDataModel>>
    
    /**
     * 检查名称是否已存在（同一衣柜内）
     */
    @Query("SELECT COUNT(*) FROM DB_BodyData WHERE wardrobeID = :wardrobeID AND name = :name AND ID != :excludeId")
    suspend fun checkNameExists(wardrobeID: Long, name: String, excludeId: Long = -1): Int
    
    /**
     * 删除指定衣柜的所有身体数据
     */
    @Query("DELETE FROM DB_BodyData WHERE wardrobeID = :wardrobeID")
    suspend fun deleteByWardrobeID(wardrobeID: Long)
    
    /**
     * 根据类型获取身体数据（按 index ASC 排序）
     */
    @Query("SELECT * FROM DB_BodyData WHERE type = :type ORDER BY idx ASC")
    suspend fun getByType(type: Int): List<BodyDataModel>

    /**
     * 根据衣柜ID和类型获取身体数据（按 index ASC 排序）
     */
    @Query("SELECT * FROM DB_BodyData WHERE wardrobeID = :wardrobeID AND type = :type ORDER BY idx ASC")
    suspend fun getByWardrobeIDAndType(wardrobeID: Long, type: Int): List<BodyDataModel>

    /**
     * 根据衣柜ID和类型获取身体数据（Flow版本，按 index ASC 排序）
     */
    @Query("SELECT * FROM DB_BodyData WHERE wardrobeID = :wardrobeID AND type = :type ORDER BY idx ASC")
    fun getByWardrobeIDAndTypeFlow(wardrobeID: Long, type: Int): Flow<List<BodyDataModel>>

    /**
     * 获取衣柜中数据的数量
     */
    @Query("SELECT COUNT(*) FROM DB_BodyData WHERE wardrobeID = :wardrobeID")
    suspend fun getCountByWardrobe(wardrobeID: Long): Int

    /**
     * 获取衣柜中指定类型数据的数量
     */
    @Query("SELECT COUNT(*) FROM DB_BodyData WHERE wardrobeID = :wardrobeID AND type = :type")
    suspend fun getCountByWardrobeAndType(wardrobeID: Long, type: Int): Int

    /**
     * 获取衣柜中最大的排序索引
     */
    @Query("SELECT COALESCE(MAX(idx), 0) FROM DB_BodyData WHERE wardrobeID = :wardrobeID")
    suspend fun getMaxIndex(wardrobeID: Long): Long

    /**
     * 获取指定类型中最大的排序索引
     */
    @Query("SELECT COALESCE(MAX(idx), 0) FROM DB_BodyData WHERE wardrobeID = :wardrobeID AND type = :type")
    suspend fun getMaxIndexByType(wardrobeID: Long, type: Int): Long

    /**
     * 更新数据排序
     */
    @Query("UPDATE DB_BodyData SET idx = :newIdx WHERE ID = :bodyDataID")
    suspend fun updateIndex(bodyDataID: Long, newIdx: Long)
}
