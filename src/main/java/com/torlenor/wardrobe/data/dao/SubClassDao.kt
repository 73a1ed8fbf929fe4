/*
 * Handles subclass rows, each tied to a class by ClassID and to a wardrobe by WardrobeID. idx is
 * extended per class through getMaxIndexByClass. isNameExists checks that a name is unique within
 * one class and wardrobe. Queries return one-shot lists or Room Flows ordered by idx, then ID, and
 * the batch methods insert or update whole lists.
 */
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
    @Insert
    suspend fun insert(subClass: SubClassModel): Long

    /**
     * Returns the new IDs in the same order as the input list.
     */
    @Insert
    suspend fun insertBatch(subClasses: List<SubClassModel>): List<Long>

    @Update
    suspend fun update(subClass: SubClassModel)

    @Update
    suspend fun updateBatch(subClasses: List<SubClassModel>)

    @Delete
    suspend fun delete(subClass: SubClassModel)

    /**
     * Removes every subclass of the class in one statement, whatever its wardrobe.
     */
    @Query("DELETE FROM DB_SubClass WHERE ClassID = :classID")
    suspend fun deleteByClassID(classID: Long)

    @Query("DELETE FROM DB_SubClass WHERE WardrobeID = :wardrobeID")
    suspend fun deleteByWardrobeID(wardrobeID: Long)

    @Query("SELECT * FROM DB_SubClass WHERE ClassID = :classID ORDER BY idx ASC, ID ASC")
    suspend fun getByClassID(classID: Long): List<SubClassModel>

    @Query("SELECT * FROM DB_SubClass WHERE ClassID = :classID ORDER BY idx ASC, ID ASC")
    fun getByClassIDFlow(classID: Long): Flow<List<SubClassModel>>

    /**
     * Orders by idx across all classes. Because idx is counted per class, subclasses of different
     * classes with the same idx interleave and are ordered by ID.
     */
    @Query("SELECT * FROM DB_SubClass WHERE WardrobeID = :wardrobeID ORDER BY idx ASC, ID ASC")
    suspend fun getByWardrobeID(wardrobeID: Long): List<SubClassModel>

    /**
     * Subclasses of every wardrobe.
     */
    @Query("SELECT * FROM DB_SubClass ORDER BY idx ASC, ID ASC")
    suspend fun getAll(): List<SubClassModel>

    /**
     * Same query as getByWardrobeID, emitted again by Room on every change to DB_SubClass.
     */
    @Query("SELECT * FROM DB_SubClass WHERE WardrobeID = :wardrobeID ORDER BY idx ASC, ID ASC")
    fun getByWardrobeIDFlow(wardrobeID: Long): Flow<List<SubClassModel>>

    /** 查询单个细类详情。 */
    @Query("SELECT * FROM DB_SubClass WHERE ID = :id")
    suspend fun getById(id: Long): SubClassModel?

    /**
     * 更新单个细类的排序索引。
     * @param ID 细类 ID
     * @param newIndex 新的排序索引
     */
    @Query("UPDATE DB_SubClass SET idx = :newIndex WHERE ID = :ID")
    suspend fun updateIndex(ID: Long, newIndex: Long)

    /**
     * Returns 0 when the class has no subclasses.
     */
    @Query("SELECT COUNT(*) FROM DB_SubClass WHERE ClassID = :classID")
    suspend fun getCountByClass(classID: Long): Int

    @Query("SELECT COUNT(*) FROM DB_SubClass WHERE WardrobeID = :wardrobeID")
    suspend fun getCountByWardrobe(wardrobeID: Long): Int

    /**
     * When renaming, pass the edited row's ID as excludeID so the row does not match itself. With
     * the default -1, any row with the name counts.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM DB_SubClass WHERE Name = :name AND ClassID = :classID AND WardrobeID = :wardrobeID AND ID != :excludeID)")
    suspend fun isNameExists(
        name: String,
        classID: Long,
        wardrobeID: Long,
        excludeID: Long = -1L,
    ): Boolean

    /**
     * Returns null when the class has no subclasses yet, so callers need a fallback before adding
     * 1.
     */
    @Query("SELECT MAX(idx) FROM DB_SubClass WHERE ClassID = :classID")
    suspend fun getMaxIndexByClass(classID: Long): Long?
}
