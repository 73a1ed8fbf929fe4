/*
 * Accesses tag rows keyed by TypeID and WardrobeID and ordered by idx, then ID. Lists come by type
 * alone or by type and wardrobe, either as one-shot lists or as Room Flows. Deletes go by
 * wardrobe, by a list of type IDs, or by a single row. idx maxima and name checks are scoped per
 * type.
 */
package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.torlenor.wardrobe.data.model.TagModel
import kotlinx.coroutines.flow.Flow

/**
 * 标签（TagModel）数据访问对象。
 */
@Dao
interface TagDao {

    /**
     * Returns the generated row ID of the new tag.
     */
    @Insert
    suspend fun insert(tag: TagModel): Long

    @Update
    suspend fun update(tag: TagModel)

    @Delete
    suspend fun delete(tag: TagModel)

    /**
     * Filters on TypeID only, so it returns that type's tags from every wardrobe.
     */
    @Query("SELECT * FROM DB_Tag WHERE TypeID = :typeID ORDER BY idx ASC, ID ASC")
    suspend fun getByTypeID(typeID: Long): List<TagModel>

    @Query("SELECT * FROM DB_Tag WHERE TypeID = :typeID ORDER BY idx ASC, ID ASC")
    fun getByTypeIDFlow(typeID: Long): Flow<List<TagModel>>

    @Query("SELECT * FROM DB_Tag WHERE TypeID = :typeID AND WardrobeID = :wardrobeID ORDER BY idx ASC, ID ASC")
    suspend fun getByTypeAndWardrobe(typeID: Long, wardrobeID: Long): List<TagModel>

    @Query("SELECT * FROM DB_Tag WHERE TypeID = :typeID AND WardrobeID = :wardrobeID ORDER BY idx ASC, ID ASC")
    fun getByTypeAndWardrobeFlow(typeID: Long, wardrobeID: Long): Flow<List<TagModel>>

    /**
     * Removes all of the wardrobe's tags, whatever their type.
     */
    @Query("DELETE FROM DB_Tag WHERE WardrobeID = :wardrobeID")
    suspend fun deleteByWardrobeID(wardrobeID: Long)

    /** 级联删除指定标签类型下的所有标签。 */
    @Query("DELETE FROM DB_Tag WHERE TypeID IN (:typeIDs)")
    suspend fun deleteByTypeIDs(typeIDs: List<Long>)

    /** 查询单个标签详情。 */
    @Query("SELECT * FROM DB_Tag WHERE ID = :id")
    suspend fun getById(id: Long): TagModel?

    /**
     * 更新单个标签的排序索引。
     * @param tagID 标签 ID
     * @param newIdx 新的排序索引
     */
    @Query("UPDATE DB_Tag SET idx = :newIdx WHERE ID = :tagID")
    suspend fun updateIndex(tagID: Long, newIdx: Long)

    /**
     * A name needs to be unique only within the same type and wardrobe. Give the row's own ID as
     * excludeID when renaming.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM DB_Tag WHERE Name = :name AND TypeID = :typeID AND WardrobeID = :wardrobeID AND ID != :excludeID)")
    suspend fun isNameExists(
        name: String,
        typeID: Long,
        wardrobeID: Long,
        excludeID: Long = -1L,
    ): Boolean

    /**
     * The maximum is taken per type and is null when the type has no tags.
     */
    @Query("SELECT MAX(idx) FROM DB_Tag WHERE TypeID = :typeID")
    suspend fun getMaxIndex(typeID: Long): Long?
}
