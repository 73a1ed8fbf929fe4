package com.torlenor.wardrobe.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.torlenor.wardrobe.data.dao.CategoryDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.LocationDao
import com.torlenor.wardrobe.data.dao.OccassionDao
import com.torlenor.wardrobe.data.dao.TagTypeDao
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.LocationModel
import com.torlenor.wardrobe.data.model.OccassionModel
import com.torlenor.wardrobe.data.model.TagTypeModel
import com.torlenor.wardrobe.localization.hasLocalizedNameConflict
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OptionsRepository @Inject constructor(
    private val occasionDao: OccassionDao,
    private val categoryDao: CategoryDao,
    private val locationDao: LocationDao,
    private val tagTypeDao: TagTypeDao,
    private val database: WardrobeDatabase,
    @param:ApplicationContext private val context: Context,
) : BaseRepository<ItemModel, ItemDao>() {
    // ========== 通用增删改 ==========

    /** 创建位置记录，返回生成的位置ID。 */
    suspend fun createLocation(
        wardrobeId: Long,
        name: String,
        parentId: Long = 0,
    ): DataResult<Long> = safeCall {
        if (locationDao.isNameExists(name, wardrobeId, parentId))
            throw IllegalArgumentException("位置名称已存在")
        // parentId 0 means a top-level location; any other parent must exist and belong to the
        // same wardrobe.
        if (parentId != 0L) {
            val parent = locationDao.getById(parentId)
            if (parent == null || parent.wardrobeID != wardrobeId)
                throw IllegalStateException("父位置不存在或不属于当前衣柜")
        }
        val siblings = locationDao.getByParentID(parentId)
        if (context.hasLocalizedNameConflict(siblings, name, parentId)) {
            throw IllegalArgumentException("位置名称已存在")
        }
        val model = LocationModel()
        model.name = name
        model.wardrobeID = wardrobeId
        model.parentID = parentId
        // The new location goes after its siblings: the largest sibling idx plus 1, or 0 when the
        // parent has no children.
        model.idx = siblings.maxOfOrNull { it.idx }?.plus(1) ?: 0
        locationDao.insert(model)
    }

    // ========== 事务方法 ==========
    /** 创建单品分类记录，返回生成的分类ID。 */
    suspend fun createCategory(wardrobeId: Long, name: String): DataResult<Long> = safeCall {
        // Category creation runs inside one Room transaction so its reads and writes commit or
        // roll back together.
        database.withTransaction {
            createCategoryTransaction(this@OptionsRepository, name, wardrobeId)
        }
    }

    /** 删除单品分类记录。 */
    suspend fun deleteCategory(categoryId: Long): DataResult<Unit> = safeCall {
        // Deletion is transactional so a failure partway leaves no partial delete.
        database.withTransaction {
            deleteCategoryTransaction(this@OptionsRepository, categoryId)
        }
    }

    /** 创建标签类型记录，返回生成的标签类型ID。 */
    suspend fun createTagType(wardrobeId: Long, name: String, type: Int = 0): DataResult<Long> =
        safeCall {
            if (tagTypeDao.isNameExistsByType(name, wardrobeId, type))
                throw IllegalArgumentException("标签类型名称已存在")
            val siblings = tagTypeDao.getByWardrobeAndType(wardrobeId, type)
            if (context.hasLocalizedNameConflict(siblings, name)) {
                throw IllegalArgumentException("标签类型名称已存在")
            }
            val model = TagTypeModel()
            model.name = name
            model.wardrobeID = wardrobeId
            model.type = type
            // The index is taken from the DAO's max for this type, so an empty type starts at 0.
            model.idx = tagTypeDao.getMaxIndexByType(wardrobeId, type)?.plus(1) ?: 0
            tagTypeDao.insert(model)
        }

    // ========== 场合操作 ==========
    /** 创建场合记录，自动分配下一个空闲的位掩码。 */
    suspend fun createOccasion(wardrobeId: Long, name: String): DataResult<Long> = safeCall {
        // 位掩码是衣柜内全局的（所有场合共享，最多 63 个）
        val occasions = occasionDao.getByWardrobeID(wardrobeId)
        // The exact-name check runs first; the localized check also rejects a name that collides
        // with an existing occasion's displayed name.
        if (occasionDao.isNameExists(name, wardrobeId) || context.hasLocalizedNameConflict(occasions, name))
            throw IllegalArgumentException("场合名称已存在")
        if (occasions.size >= 63)
            throw IllegalStateException("场合数量已达上限")
        // 找到第一个空闲位掩码
        val usedMasks = occasions.map { it.bitMask }.toSet()
        // The mask is a single set bit, so at most 63 occasions fit in bits 0..62; bit 63 would
        // make the Long negative. Example: masks 1, 2 and 8 used gives freeBit 2 and mask 4. The
        // size check above can pass while no bit is free if stored masks are not single bits, so
        // this still throws.
        val freeBit = (0..62).firstOrNull { (1L shl it) !in usedMasks } ?: throw IllegalStateException("场合数量已达上限")
        val model = OccassionModel()
        model.name = name
        model.wardrobeID = wardrobeId
        model.idx = occasions.maxOfOrNull { it.idx }?.plus(1) ?: 0
        model.bitMask = 1L shl freeBit
        occasionDao.insert(model)
    }

    // ========== 尺码类型操作 ==========
    /** 创建尺码类型记录，返回生成的尺码类型ID。 */
    suspend fun createSizeType(name: String, wardrobeId: Long): DataResult<Long> = safeCall {
        // Size types are tag types with type fixed to 1, so their names are unique only among
        // type-1 tag types.
        if (tagTypeDao.isNameExistsByType(name, wardrobeId, 1))
            throw IllegalArgumentException("尺码类型名称已存在")
        val siblings = tagTypeDao.getByWardrobeAndType(wardrobeId, 1)
        if (context.hasLocalizedNameConflict(siblings, name)) {
            throw IllegalArgumentException("尺码类型名称已存在")
        }
        val model = TagTypeModel()
        model.name = name
        model.wardrobeID = wardrobeId
        model.type = 1
        model.idx = tagTypeDao.getMaxIndexByType(wardrobeId, 1)?.plus(1) ?: 0
        tagTypeDao.insert(model)
    }

}
