/*
 * Room access to DB_Class category rows, each tied to a wardrobe and ordered by idx. Reads come
 * sorted by idx or by name, and name checks stay within one wardrobe. isNameExists skips the row
 * with excludeID, so an edit passes the row's own ID to keep it from matching itself. getMaxIndex
 * returns 0 both for an empty wardrobe and for one whose highest idx is 0. Reordering goes through
 * updateClassOrder, which rewrites idx as 0-based list positions inside one transaction.
 */
package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.torlenor.wardrobe.data.model.ClassModel
import kotlinx.coroutines.flow.Flow

/**
 * 分类DAO接口
 */
@Dao
interface ClassDao {

    /**
     * 插入单个分类
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(classModel: ClassModel): Long

    /**
     * 批量插入分类
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBatch(classes: List<ClassModel>): List<Long>

    /**
     * 更新单个分类
     */
    @Update
    suspend fun update(classModel: ClassModel)

    /**
     * 批量更新分类
     */
    @Update
    suspend fun updateBatch(classes: List<ClassModel>)

    /**
     * 删除单个分类
     */
    @Delete
    suspend fun delete(classModel: ClassModel)

    /**
     * 根据ID获取分类
     */
    @Query("SELECT * FROM DB_Class WHERE ID = :id")
    suspend fun getById(id: Long): ClassModel?

    /**
     * 获取衣柜的所有分类（按排序索引）
     */
    @Query("SELECT * FROM DB_Class WHERE wardrobeID = :wardrobeID ORDER BY idx ASC")
    suspend fun getByWardrobeID(wardrobeID: Long): List<ClassModel>

    /**
     * 获取衣柜的所有分类（按名称排序）
     */
    @Query("SELECT * FROM DB_Class WHERE wardrobeID = :wardrobeID ORDER BY name ASC")
    suspend fun getByWardrobeIDOrderByName(wardrobeID: Long): List<ClassModel>

    /**
     * 根据名称查找分类（用于验证唯一性）
     */
    @Query("SELECT * FROM DB_Class WHERE name = :name AND wardrobeID = :wardrobeID")
    suspend fun getByName(name: String, wardrobeID: Long): ClassModel?

    /**
     * 获取衣柜的所有分类（Flow版本，实时更新）
     */
    @Query("SELECT * FROM DB_Class WHERE wardrobeID = :wardrobeID ORDER BY idx ASC")
    fun getByWardrobeIDFlow(wardrobeID: Long): Flow<List<ClassModel>>

    /**
     * 获取衣柜中分类的数量
     */
    @Query("SELECT COUNT(*) FROM DB_Class WHERE wardrobeID = :wardrobeID")
    suspend fun getCountByWardrobe(wardrobeID: Long): Int

    /**
     * 获取衣柜中最大的排序索引
     */
    @Query("SELECT COALESCE(MAX(idx), 0) FROM DB_Class WHERE wardrobeID = :wardrobeID")
    suspend fun getMaxIndex(wardrobeID: Long): Long

    /**
     * 检查分类名称是否已存在（用于验证唯一性）
     */
    @Query("SELECT EXISTS(SELECT 1 FROM DB_Class WHERE name = :name AND wardrobeID = :wardrobeID AND ID != :excludeID)")
    suspend fun isNameExists(name: String, wardrobeID: Long, excludeID: Long = -1): Boolean

    /**
     * 删除指定衣柜的所有分类
     */
    @Query("DELETE FROM DB_Class WHERE wardrobeID = :wardrobeID")
    suspend fun deleteByWardrobeID(wardrobeID: Long)

    /**
     * 更新数据排序
     */
    @Query("UPDATE DB_Class SET idx = :newIdx WHERE ID = :classID")
    suspend fun updateIndex(classID: Long, newIdx: Long)

    /**
     * 根据传入的ID顺序更新分类的index值
     * @param classIDs 按新顺序排列的分类ID列表
     */
    @Transaction
    suspend fun updateClassOrder(classIDs: List<Long>) {
        // Each list position becomes that class's idx: [7, 3, 9] sets class 7 to 0, class 3 to 1
        // and class 9 to 2. @Transaction commits all writes together, so a Flow observer sees one
        // change, and a failure rolls back the whole order. IDs missing from the list keep their
        // old idx, an ID with no row changes nothing, and a repeated ID ends up with its last
        // position.
        classIDs.forEachIndexed { index, classID ->
            updateIndex(classID, index.toLong())
        }
    }
}
