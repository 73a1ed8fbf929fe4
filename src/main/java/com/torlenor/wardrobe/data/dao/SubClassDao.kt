package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.torlenor.wardrobe.data.model.SubClassModel
import kotlinx.coroutines.flow.Flow

/**
 * 细类（SubClassModel）数据访问对象。
 */
@Dao
interface SubClassDao {
    /**
     * Returns the new row ID.
     */
    @Insert
    suspend fun insert(subClass: SubClassModel): Long

    /**
     * Row IDs come back in the same order as the input list.
     */
    @Insert
    suspend fun insertBatch(subClasses: List<SubClassModel>): List<Long>

    @Update
    suspend fun update(subClass: SubClassModel)

    /**
     * Rows are matched by primary key. Entries with no matching row are skipped without error.
     */
    @Update
    suspend fun updateBatch(subClasses: List<SubClassModel>)

    @Delete
    suspend fun delete(subClass: SubClassModel)

    /**
     * Filters on ClassID only, so it does not check WardrobeID.
     */
    @Query("DELETE FROM my_sub_class WHERE ClassID = :classID")
    suspend fun deleteByClassID(classID: Long)

    @Query("DELETE FROM my_sub_class WHERE WardrobeID = :wardrobeID")
    suspend fun deleteByWardrobeID(wardrobeID: Long)

    /**
     * Equal Index values are ordered by ID, which keeps the display order stable.
     */
    @Query("SELECT * FROM my_sub_class WHERE ClassID = :classID ORDER BY `Index` ASC, ID ASC")
    suspend fun getByClassID(classID: Long): List<SubClassModel>

    @Query("SELECT * FROM my_sub_class WHERE ClassID = :classID ORDER BY `Index` ASC, ID ASC")
    fun getByClassIDFlow(classID: Long): Flow<List<SubClassModel>>

    @Query("SELECT * FROM my_sub_class WHERE WardrobeID = :wardrobeID ORDER BY `Index` ASC, ID ASC")
    suspend fun getByWardrobeID(wardrobeID: Long): List<SubClassModel>

    @Query("SELECT * FROM my_sub_class WHERE WardrobeID = :wardrobeID ORDER BY `Index` ASC, ID ASC")
    fun getByWardrobeIDFlow(wardrobeID: Long): Flow<List<SubClassModel>>

    /** 查询单个细类详情。 */
    @Query("SELECT * FROM my_sub_class WHERE ID = :id")
    suspend fun getById(id: Long): SubClassModel?

    /**
     * 更新单个细类的排序索引。
     * @param subClassID 细类 ID
     * @param newIdx 新的排序索引
     */
    @Query("UPDATE my_sub_class SET `Index` = :newIdx WHERE ID = :subClassID")
    suspend fun updateIndex(subClassID: Long, newIdx: Long)

    /**
     * Returns 0 for a class with no subclasses.
     */
    @Query("SELECT COUNT(*) FROM my_sub_class WHERE ClassID = :classID")
    suspend fun getCountByClass(classID: Long): Int

    @Query("SELECT COUNT(*) FROM my_sub_class WHERE WardrobeID = :wardrobeID")
    suspend fun getCountByWardrobe(wardrobeID: Long): Int

    /**
     * Pass the edited row's ID as excludeID so that keeping its own name is not reported as a
     * clash. With the default -1, every row is compared. Name matching uses plain SQL equality.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM my_sub_class WHERE Name = :name AND ClassID = :classID AND WardrobeID = :wardrobeID AND ID != :excludeID)")
    suspend fun isNameExists(
        name: String,
        classID: Long,
        wardrobeID: Long,
        excludeID: Long = -1L,
    ): Boolean

    /**
     * Scoped by class, not wardrobe. Null when the class has no subclasses.
     */
    @Query("SELECT MAX(`Index`) FROM my_sub_class WHERE ClassID = :classID")
    suspend fun getMaxIndexByClass(classID: Long): Long?
}
