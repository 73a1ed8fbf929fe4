/*
 * Reads and writes tags and tag types through two DAOs, returning every outcome as a DataResult:
 * suspend bodies run inside safeCall, and Flow methods convert the DAO flows with asDataResult.
 * Tag creation goes through createTag, which validates and then hands off to insertTag; insertTag
 * checks the name again and assigns the next sort index. updateTag first reloads the stored row so
 * the systemKey can be recomputed from the old and new names. Name checks combine a DAO query with
 * a locale-dependent match that uses the application context.
 */
package com.torlenor.wardrobe.data.repository

import android.content.Context
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.dao.TagTypeDao
import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.data.model.TagTypeModel
import com.torlenor.wardrobe.localization.hasLocalizedNameConflict
import com.torlenor.wardrobe.localization.systemKeyAfterNameEdit
import com.torlenor.wardrobe.utils.TimeUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.Flow
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 标签仓库 — 统一管理标签和标签类型的数据操作
 */
@Singleton
class TagRepository @Inject constructor(
    private val tagDao: TagDao,
    private val tagTypeDao: TagTypeDao,
    @ApplicationContext private val context: Context
) : BaseRepository<TagModel, TagDao>(tagDao) {
    
    /**
     * 插入新标签
     */
    suspend fun insertTag(tag: TagModel): DataResult<Long> = safeCall {
        // 名称非空时检查是否重复
        if (!tag.name.isNullOrBlank()) {
            // Only a Success carrying true blocks the insert, so any other result of the check
            // lets the insert go ahead.
            val nameCheck = isTagNameExists(tag.name, tag.typeID, tag.wardrobeID)
            if (nameCheck is DataResult.Success && nameCheck.data) {
                throw IllegalArgumentException("标签名称已存在: ${tag.name}")
            }
        }

        // 如果idx为0，分配新的序号
        if (tag.idx == 0L) {
            // The maximum is taken per type across all wardrobes, not per wardrobe.
            val maxIndex = tagDao.getMaxIndex(tag.typeID)
            // For example, a type whose highest idx is 5 gets 6, and a type with no tags (null
            // max) gets 1; a nonzero idx passed in is kept as is.
            tag.idx = (maxIndex ?: 0L) + 1
        }

        // The Long in the result is whatever tagDao.insert returns.
        tagDao.insert(tag)
    }

    /**
     * 更新标签 — 若标签名变更，自动分离或重新绑定 systemKey
     */
    suspend fun updateTag(tag: TagModel): DataResult<Unit> = safeCall {
        // The stored row supplies the old name for systemKeyAfterNameEdit; if no row exists for
        // tag.ID, the caller's systemKey is saved unchanged.
        val original = tagDao.getById(tag.ID)
        original?.let {
            tag.systemKey = systemKeyAfterNameEdit(context, it, tag.name)
        }
        // 名称非空时检查是否重复（排除自身）
        if (!tag.name.isNullOrBlank()) {
            // Passing the tag's own ID excludes it, so saving without renaming does not report a
            // conflict with itself.
            val nameCheck = isTagNameExists(tag.name, tag.typeID, tag.wardrobeID, tag.ID)
            if (nameCheck is DataResult.Success && nameCheck.data) {
                throw IllegalArgumentException("标签名称已存在")
            }
        }
        tagDao.update(tag)
    }

    /**
     * 检查标签名称是否存在（DAO 查询 + 会话内预置标签匹配，会话内复用）
     */
    suspend fun isTagNameExists(
        name: String?,
        typeID: Long,
        wardrobeID: Long,
        excludeID: Long? = null
    ): DataResult<Boolean> = safeCall {
        // A null or blank name never counts as a conflict.
        if (name.isNullOrBlank()) return@safeCall false
        // DAO 级快速检查
        val daoExists = tagDao.isNameExists(name, typeID, wardrobeID, excludeID ?: -1L)
        if (daoExists) return@safeCall true
        // 会话内预置标签名称匹配（种子标签未落库，仅在当前语言会话中生效）
        val wardrobeTags = tagDao.getByTypeAndWardrobe(typeID, wardrobeID)
        // This second pass loads the type's tags for this wardrobe and matches against names that
        // depend on the current locale, so the same name can conflict in one language and not in
        // another.
        hasLocalizedNameConflict(context, wardrobeTags, name, excludeID ?: -1L)
    }
    
    /**
     * 获取指定类型的标签（Flow）
     */
    fun getTagsByTypeFlow(typeID: Long): Flow<DataResult<List<TagModel>>> {
        return tagDao.getByTypeIDFlow(typeID).asDataResult()
    }
    
    /**
     * 获取指定类型的标签（直接返回）
     */
    suspend fun getTagsByType(typeID: Long): DataResult<List<TagModel>> = safeCall {
        tagDao.getByTypeID(typeID)
    }
    
    /**
     * 获取指定类型的标签（挂起函数）
     * @param typeID 标签类型ID
     * @param wardrobeID 衣橱ID
     * @return 标签列表
     */
    suspend fun getTagsByTypeId(typeID: Long, wardrobeID: Long): DataResult<List<TagModel>> = safeCall {
        tagDao.getByTypeAndWardrobe(typeID, wardrobeID)
    }
    
    /**
     * 获取指定类型的标签（Flow）
     * @param typeID 标签类型ID
     * @param wardrobeID 衣橱ID
     * @return 标签列表的Flow
     */
    fun getTagsByTypeIdFlow(typeID: Long, wardrobeID: Long): Flow<DataResult<List<TagModel>>> {
        return tagDao.getByTypeAndWardrobeFlow(typeID, wardrobeID).asDataResult()
    }
    
    /**
     * 获取标签
     */
    suspend fun getTagById(id: Long): DataResult<TagModel?> = safeCall {
        tagDao.getById(id)
    }
    
    /**
     * 删除标签
     */
    suspend fun deleteTag(tag: TagModel): DataResult<Unit> = safeCall {
        tagDao.delete(tag)
    }
    
    /**
     * 创建新标签
     * @param name 标签名称
     * @param typeID 标签类型ID
     * @param wardrobeID 关联的衣橱ID
     * @param userID 用户ID（默认值为0，表示未分配）
     * @return 标签ID
     */
    suspend fun createTag(name: String, typeID: Long, wardrobeID: Long, userID: Long = 0): DataResult<Long> {
        // 验证标签名称不能为空
        if (name.isBlank()) {
            // These early checks return Error directly rather than through safeCall.
            return DataResult.Error(IllegalArgumentException("标签名称不能为空"))
        }
        
        // 验证标签类型ID有效性
        if (typeID <= 0) {
            // Zero and negative type IDs are rejected before any query runs.
            return DataResult.Error(IllegalArgumentException("标签类型ID无效"))
        }
        
        // 检查名称是否重复
        val nameCheck: DataResult<Boolean> = isTagNameExists(name, typeID, wardrobeID)
        // This check repeats inside insertTag, so a successful create runs the name queries twice.
        if (nameCheck is DataResult.Success && nameCheck.data) {
            return DataResult.Error(IllegalArgumentException("标签名称已存在"))
        }
        
        // 创建新的标签记录
        val tag = TagModel().apply {
            this.name = name
            this.typeID = typeID
            this.wardrobeID = wardrobeID
            this.userID = userID
            this.createDate = TimeUtils.getCurrentTimestampMillis()
            // An idx of 0 is what makes insertTag allocate max + 1.
            this.idx = 0 // 默认排序值，将在insertTag方法中实际分配序号
        }
        
        return insertTag(tag)
    }

    /**
     * 获取指定类型标签的最大排序值
     * @param typeID 标签类型ID
     * @return 该类型标签的最大排序值，如果没有标签则返回0
     */
    suspend fun getMaxIndex(typeID: Long): DataResult<Long> = safeCall {
        // A type with no tags yields 0 instead of null.
        tagDao.getMaxIndex(typeID) ?: 0L
    }
    
    /**
     * 更新单个标签的排序值
     * @param tagID 标签ID
     * @param newIdx 新的排序值
     */
    suspend fun updateTagIndex(tagID: Long, newIdx: Long): DataResult<Unit> = safeCall {
        tagDao.updateIndex(tagID, newIdx)
    }
    
    /**
     * 重新排序标签列表
     * @param tagIDs 标签ID列表（按新的顺序）
     * @param typeID 标签类型ID
     */
    suspend fun reorderTags(tagIDs: List<Long>, typeID: Long): DataResult<Unit> = safeCall {
        // Positions become zero-based indexes in list order: for [12, 7, 30], tag 12 gets 0, tag 7
        // gets 1 and tag 30 gets 2. Each ID is written by its own updateIndex call.
        tagIDs.forEachIndexed { index, tagId ->
            tagDao.updateIndex(tagId, index.toLong())
        }
    }
    
    // ==================== 标签类型相关方法 ====================
    
    /**
     * 获取所有标签类型
     */
    suspend fun getAllTagTypes(): DataResult<List<TagTypeModel>> = safeCall {
        tagTypeDao.getAll()
    }
    
    /**
     * 获取所有标签类型（Flow）
     */
    fun getAllTagTypesFlow(): Flow<DataResult<List<TagTypeModel>>> {
        return tagTypeDao.getAllFlow().asDataResult()
    }
    
    /**
     * 根据ID获取标签类型
     */
    suspend fun getTagTypeById(id: Long): DataResult<TagTypeModel?> = safeCall {
        tagTypeDao.getById(id)
    }
    
    /**
     * 根据类型和衣橱ID获取标签类型（直接返回）
     */
    suspend fun getTagTypesByType(wardrobeID: Long, type: Int): DataResult<List<TagTypeModel>> = safeCall {
        tagTypeDao.getByWardrobeAndType(wardrobeID, type)
    }
    
    /**
     * 根据类型和衣橱ID获取标签类型（Flow）
     */
    fun getTagTypesByTypeFlow(wardrobeID: Long, type: Int): Flow<DataResult<List<TagTypeModel>>> {
        return tagTypeDao.getByWardrobeAndTypeFlow(wardrobeID, type).asDataResult()
    }
    
    // ==================== 组合操作 ====================
    
    /**
     * 获取标签类型及其下的所有标签
     */
    suspend fun getTagTypeWithTags(typeID: Long): DataResult<Pair<TagTypeModel?, List<TagModel>>> = safeCall {
        val tagType = tagTypeDao.getById(typeID)
        val tags = tagDao.getByTypeID(typeID)
        Pair(tagType, tags)
    }
    
    /**
     * 获取所有标签类型及其下的所有标签
     */
    suspend fun getAllTagsByType(): DataResult<Map<TagTypeModel, List<TagModel>>> = safeCall {
        val tagTypes = tagTypeDao.getAll()
        // This issues one tag query per tag type.
        tagTypes.associateWith { type ->
            tagDao.getByTypeID(type.ID)
        }
    }
    
    /**
     * 获取指定衣橱下所有标签类型及其可用的标签列表
     * 用于穿搭标签选择器，支持去重
     *
     * @param wardrobeID 衣橱ID
     * @return 标签类型名称 -> 可用标签 (标签ID, 标签名称) 列表的映射
     */
    suspend fun getAvailableTagsByType(
        wardrobeID: Long
    ): DataResult<Map<String, List<Pair<Long, String>>>> = safeCall {
        val tagTypes = tagTypeDao.getAll()
        val result = mutableMapOf<String, MutableList<Pair<Long, String>>>()

        // Tags are fetched for every type across all wardrobes and filtered in memory.
        tagTypes.forEach { tagType ->
            val allTags = tagDao.getByTypeID(tagType.ID)
            // Tags with wardrobeID 0 are offered for every wardrobe, together with the wardrobe's
            // own tags.
            val availableTags = allTags
                .filter { tag -> tag.wardrobeID == wardrobeID || tag.wardrobeID == 0L }
                .map { tag -> tag.ID to (tag.name ?: "未命名标签") }

            // Types left with no available tags are omitted from the map.
            if (availableTags.isNotEmpty()) {
                // Types that share a name, including all unnamed ones, share one key; a later type
                // replaces the earlier type's list.
                val typeName = tagType.name ?: "未命名类型"
                // Duplicate IDs are removed and the list is sorted by name only after the loop, on
                // the collected map.
                result[typeName] = availableTags.toMutableList()
            }
        }

        // 去重：相同 ID 的标签只保留第一次出现，再按名称排序
        result.mapValues { (_, tags) ->
            tags.distinctBy { it.first }.sortedBy { it.second }
        }
    }
}
