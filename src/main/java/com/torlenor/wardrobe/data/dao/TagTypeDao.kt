/*
 * Manages tag type rows per wardrobe, optionally narrowed by the integer Type column, in idx then
 * ID order. Name checks and idx maxima come in two scopes, per wardrobe and per wardrobe and type,
 * and the caller picks the one that matches how it lists the rows. getIdsByWardrobeID returns the
 * type IDs that TagDao.deleteByTypeIDs takes. It has to run before deleteByWardrobeID, because
 * afterwards it finds nothing. This DAO's own statements touch only DB_TagType.
 */
package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.torlenor.wardrobe.data.model.TagTypeModel
import kotlinx.coroutines.flow.Flow

/**
 * 标签类型（TagTypeModel）数据访问对象。
 * 提供衣柜维度的 CRUD、重命名碰撞检测和排序更新能力。
 */
@Dao
interface TagTypeDao {

    /**
     * Returns the generated row ID of the new tag type.
     */
    @Insert
    suspend fun insert(tagType: TagTypeModel): Long
    /** 更新标签类型（可同时更新名称和排序索引）。 */
    @Update
    suspend fun update(tagType: TagTypeModel)
    /** 删除整个衣柜下的所有标签类型。 */
    @Query("DELETE FROM DB_TagType WHERE WardrobeID = :wardrobeID")
    suspend fun deleteByWardrobeID(wardrobeID: Long)
    /**
     * Matches by primary key, so an entity whose ID has no row deletes nothing.
     */
    @Delete
    suspend fun delete(tagType: TagTypeModel)
    /**
     * Spans every wardrobe, ordered only by idx and ID.
     */
    @Query("SELECT * FROM DB_TagType ORDER BY idx ASC, ID ASC")
    suspend fun getAll(): List<TagTypeModel>
    /**
     * Emits the full list again whenever DB_TagType changes.
     */
    @Query("SELECT * FROM DB_TagType ORDER BY idx ASC, ID ASC")
    fun getAllFlow(): Flow<List<TagTypeModel>>
    @Query("SELECT * FROM DB_TagType WHERE WardrobeID = :wardrobeID ORDER BY idx ASC, ID ASC")
    suspend fun getByWardrobeID(wardrobeID: Long): List<TagTypeModel>
    /**
     * Flow form of getByWardrobeID, which Room runs again on each change to the table.
     */
    @Query("SELECT * FROM DB_TagType WHERE WardrobeID = :wardrobeID ORDER BY idx ASC, ID ASC")
    fun getByWardrobeIDFlow(wardrobeID: Long): Flow<List<TagTypeModel>>
    /** 根据标签类型 ID 查询详情。 */
    @Query("SELECT * FROM DB_TagType WHERE ID = :id")
    suspend fun getById(id: Long): TagTypeModel?
    /** 查询指定衣柜是否已存在同名标签类型（用于重命名碰撞检测）。 */
    @Query("SELECT EXISTS(SELECT 1 FROM DB_TagType WHERE Name = :name AND WardrobeID = :wardrobeID AND ID != :excludeID)")
    suspend fun isNameExists(name: String, wardrobeID: Long, excludeID: Long = -1L): Boolean

    /** 获取指定衣柜下所有标签类型的ID（用于连带删除标签） */
    @Query("SELECT ID FROM DB_TagType WHERE WardrobeID = :wardrobeID")
    suspend fun getIdsByWardrobeID(wardrobeID: Long): List<Long>

    /** 根据类型值查询指定衣柜的所有标签类型 */
    @Query("SELECT * FROM DB_TagType WHERE WardrobeID = :wardrobeID AND Type = :type ORDER BY idx ASC, ID ASC")
    suspend fun getByWardrobeAndType(wardrobeID: Long, type: Int): List<TagTypeModel>

    /** 监听指定衣柜和类型的标签类型列表 */
    @Query("SELECT * FROM DB_TagType WHERE WardrobeID = :wardrobeID AND Type = :type ORDER BY idx ASC, ID ASC")
    fun getByWardrobeAndTypeFlow(wardrobeID: Long, type: Int): Flow<List<TagTypeModel>>

    /** 检查指定衣柜和类型下是否存在同名标签类型 */
    @Query("SELECT EXISTS(SELECT 1 FROM DB_TagType WHERE Name = :name AND WardrobeID = :wardrobeID AND Type = :type AND ID != :excludeID)")
    suspend fun isNameExistsByType(name: String, wardrobeID: Long, type: Int, excludeID: Long = -1L): Boolean

    /** 更新单个标签类型的排序索引 */
    @Query("UPDATE DB_TagType SET idx = :newIndex WHERE ID = :id")
    suspend fun updateIndex(id: Long, newIndex: Long)

    /** 获取指定衣柜下标签类型的最大排序索引 */
    @Query("SELECT MAX(idx) FROM DB_TagType WHERE WardrobeID = :wardrobeID")
    suspend fun getMaxIndex(wardrobeID: Long): Long?

    /** 获取指定衣柜和类型下标签类型的最大排序索引 */
    @Query("SELECT MAX(idx) FROM DB_TagType WHERE WardrobeID = :wardrobeID AND Type = :type")
    suspend fun getMaxIndexByType(wardrobeID: Long, type: Int): Long?
}
