package com.torlenor.wardrobe.data.repository

import android.content.Context
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.OccassionDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.dao.TagTypeDao
import com.torlenor.wardrobe.data.model.BaseModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.OccassionModel
import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.data.model.TagTypeModel
import com.torlenor.wardrobe.localization.hasLocalizedNameConflict
import com.torlenor.wardrobe.localization.systemKeyAfterNameEdit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OptionsRepository @Inject constructor(
    wardrobeRepository: WardrobeRepository,
    itemRepository: ItemRepository,
    private val tagTypeDao: TagTypeDao,
    private val tagDao: TagDao,
    private val occasionDao: OccassionDao,
    private val context: Context
) : BaseRepository<ItemModel, ItemDao>() {

    /**
     * Renames one occasion within its wardrobe. Any thrown exception, including a missing id or a
     * taken name, is turned into the DataResult by safeCall, so callers never see the throw.
     */
    suspend fun updateOccasionName(occasionId: Long, newName: String): DataResult<Unit> {
        return safeCall {
            val occasion = occasionDao.getById(occasionId)
                ?: throw IllegalArgumentException("场合不存在: $occasionId")
            
            // Two checks run in turn: this DAO query on the raw stored name, then
            // hasLocalizedNameConflict over the same wardrobe's list; either match rejects the
            // rename with the same message. The entity's own id is passed to both so keeping its
            // current name is not a conflict.
            val isExists = occasionDao.isNameExists(newName, occasion.wardrobeID, occasionId)
            if (isExists) {
                throw IllegalArgumentException("场合名称已存在")
            }
            val occasions = occasionDao.getByWardrobeID(occasion.wardrobeID)
            if (hasLocalizedNameConflict(context, occasions, newName, occasionId)) {
                throw IllegalArgumentException("场合名称已存在")
            }
            
            // systemKey is computed before name is overwritten, because systemKeyAfterNameEdit
            // receives the entity while it still holds the old name; swapping these two lines
            // would hand it the new name instead.
            occasion.systemKey = systemKeyAfterNameEdit(context, occasion, newName)
            occasion.name = newName
            occasionDao.update(occasion)
        }
    }

    suspend fun updateTagTypeName(tagTypeId: Long, newName: String): DataResult<Unit> {
        return safeCall {
            val tagType = tagTypeDao.getById(tagTypeId)
                ?: throw IllegalArgumentException("标签类型不存在: $tagTypeId")
            
            // Name uniqueness for tag types is scoped by both wardrobe and type, so the same name
            // may exist under a different type.
            val isExists = tagTypeDao.isNameExistsByType(newName, tagType.wardrobeID, tagType.type, tagTypeId)
            if (isExists) {
                throw IllegalArgumentException("标签类型名称已存在")
            }
            val tagTypes = tagTypeDao.getByWardrobeAndType(tagType.wardrobeID, tagType.type)
            if (hasLocalizedNameConflict(context, tagTypes, newName, tagTypeId)) {
                throw IllegalArgumentException("标签类型名称已存在")
            }
            
            tagType.systemKey = systemKeyAfterNameEdit(context, tagType, newName)
            tagType.name = newName
            tagTypeDao.update(tagType)
        }
    }

    suspend fun updateTagName(tagId: Long, newName: String): DataResult<Unit> {
        return safeCall {
            val tag = tagDao.getById(tagId)
                ?: throw IllegalArgumentException("标签不存在: $tagId")
            
            // Tag names only need to be unique within one tag type of one wardrobe.
            val isExists = tagDao.isNameExists(newName, tag.typeID, tag.wardrobeID, tagId)
            if (isExists) {
                throw IllegalArgumentException("标签名称已存在")
            }
            val tags = tagDao.getByTypeAndWardrobe(tag.typeID, tag.wardrobeID)
            if (hasLocalizedNameConflict(context, tags, newName, tagId)) {
                throw IllegalArgumentException("标签名称已存在")
            }
            
            tag.systemKey = systemKeyAfterNameEdit(context, tag, newName)
            tag.name = newName
            tagDao.update(tag)
        }
    }

    /**
     * Size types are stored as tag types, so this does the same as updateTagTypeName with the same
     * DAO calls; only the error messages differ.
     */
    suspend fun updateSizeTypeName(sizeTypeId: Long, newName: String): DataResult<Unit> {
        return safeCall {
            val tagType = tagTypeDao.getById(sizeTypeId)
                ?: throw IllegalArgumentException("尺码类型不存在: $sizeTypeId")

            val isExists = tagTypeDao.isNameExistsByType(newName, tagType.wardrobeID, tagType.type, sizeTypeId)
            if (isExists) {
                throw IllegalArgumentException("尺码类型名称已存在")
            }
            val tagTypes = tagTypeDao.getByWardrobeAndType(tagType.wardrobeID, tagType.type)
            if (hasLocalizedNameConflict(context, tagTypes, newName, sizeTypeId)) {
                throw IllegalArgumentException("尺码类型名称已存在")
            }
            
            tagType.systemKey = systemKeyAfterNameEdit(context, tagType, newName)
            tagType.name = newName
            tagTypeDao.update(tagType)
        }
    }

}
