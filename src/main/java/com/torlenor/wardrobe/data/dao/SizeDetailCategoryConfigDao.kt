/*
 * Stores one size configuration per combination of wardrobe, class and subclass. getConfig reads
 * it back by all three keys, and other queries read it in bulk by class or by wardrobe.
 * moveSubClassConfig rewrites ClassID for a subclass's rows, and the two deletes remove rows by
 * class or by subclass.
 */
package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.torlenor.wardrobe.data.model.SizeDetailCategoryConfigModel

/**
 * 大类×细类的尺码配置 DAO。
 */
@Dao
interface SizeDetailCategoryConfigDao {

    /**
     * REPLACE makes an insert that clashes with an existing key delete the old row and write this
     * one, so it acts as an upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(config: SizeDetailCategoryConfigModel): Long

    @Update
    suspend fun update(config: SizeDetailCategoryConfigModel)

    /**
     * Uses the default abort strategy, so one clashing row throws and none of the batch is
     * written.
     */
    @Insert
    suspend fun insertBatch(configs: List<SizeDetailCategoryConfigModel>)

    @Query("SELECT * FROM SizeDetailCategoryConfig WHERE WardrobeID = :wardrobeId AND ClassID = :classId AND SubClassID = :subClassId")
    suspend fun getConfig(wardrobeId: Long, classId: Long, subClassId: Long): SizeDetailCategoryConfigModel?

    @Query("SELECT * FROM SizeDetailCategoryConfig WHERE WardrobeID = :wardrobeId AND ClassID = :classId")
    suspend fun getByClassId(wardrobeId: Long, classId: Long): List<SizeDetailCategoryConfigModel>

    @Query("SELECT * FROM SizeDetailCategoryConfig WHERE WardrobeID = :wardrobeId")
    suspend fun getByWardrobeId(wardrobeId: Long): List<SizeDetailCategoryConfigModel>

    /**
     * Not filtered by WardrobeID, so it removes matching rows from every wardrobe.
     */
    @Query("DELETE FROM SizeDetailCategoryConfig WHERE ClassID = :classId")
    suspend fun deleteByClassId(classId: Long)

    /**
     * Only rows in targetWardrobeId change. Every row there with this SubClassID gets the new
     * ClassID.
     */
    @Query("UPDATE SizeDetailCategoryConfig SET ClassID = :targetClassId WHERE WardrobeID = :targetWardrobeId AND SubClassID = :subClassId")
    suspend fun moveSubClassConfig(targetWardrobeId: Long, subClassId: Long, targetClassId: Long)

    /**
     * Like deleteByClassId, it spans all wardrobes.
     */
    @Query("DELETE FROM SizeDetailCategoryConfig WHERE SubClassID = :subClassId")
    suspend fun deleteBySubClassId(subClassId: Long)
}
