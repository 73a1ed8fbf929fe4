/*
 * Manages size detail definitions per wardrobe, listed in sortIndex order with ID as the
 * tie-breaker. It can return all of them or only those whose enabled column is 1. Keys are looked
 * up within one wardrobe, and two counts tell rows with WardrobeID 0 apart from rows of a positive
 * wardrobe.
 */
package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.torlenor.wardrobe.data.model.SizeDetailDefinitionModel

/**
 * 自定义尺码明细类型 DAO。
 */
@Dao
interface SizeDetailDefinitionDao {

    @Insert
    suspend fun insert(definition: SizeDetailDefinitionModel): Long

    @Update
    suspend fun update(definition: SizeDetailDefinitionModel)

    /**
     * enabled = 1 keeps only the rows stored as enabled.
     */
    @Query("SELECT * FROM SizeDetailDefinition WHERE WardrobeID = :wardrobeId AND enabled = 1 ORDER BY sortIndex ASC, ID ASC")
    suspend fun getEnabledForWardrobe(wardrobeId: Long): List<SizeDetailDefinitionModel>

    @Query("SELECT * FROM SizeDetailDefinition WHERE WardrobeID = :wardrobeId ORDER BY sortIndex ASC, ID ASC")
    suspend fun getAllForWardrobe(wardrobeId: Long): List<SizeDetailDefinitionModel>

    /**
     * Returns null when the key is absent in that wardrobe, and rows with WardrobeID 0 are found
     * only when 0 is passed. Key is quoted because KEY is an SQL keyword.
     */
    @Query("SELECT * FROM SizeDetailDefinition WHERE `Key` = :key AND WardrobeID = :wardrobeId")
    suspend fun getByKey(key: String, wardrobeId: Long): SizeDetailDefinitionModel?

    @Insert
    suspend fun insertBatch(definitions: List<SizeDetailDefinitionModel>)

    @Query("SELECT COUNT(*) FROM SizeDetailDefinition WHERE WardrobeID = 0")
    suspend fun getBuiltinCount(): Int

    /**
     * The WardrobeID > 0 condition makes the count 0 whenever wardrobeId is 0 or negative.
     */
    @Query("SELECT COUNT(*) FROM SizeDetailDefinition WHERE `Key` = :key AND WardrobeID > 0 AND WardrobeID = :wardrobeId")
    suspend fun getCustomCountByKey(key: String, wardrobeId: Long): Int
}
