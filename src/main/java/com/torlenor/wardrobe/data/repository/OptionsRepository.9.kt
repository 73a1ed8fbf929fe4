package com.torlenor.wardrobe.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.torlenor.wardrobe.data.dao.AppSettingsDao
import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.defaults.DefaultColorPalette
import com.torlenor.wardrobe.data.model.AppSettingsModel
import com.torlenor.wardrobe.data.model.ColorModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.data.model.TagTypeModel
import com.torlenor.wardrobe.localization.hasLocalizedNameConflict
import com.torlenor.wardrobe.utils.TypedValueParser
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OptionsRepository @Inject constructor(
    private val colorDao: ColorDao,
    private val tagDao: TagDao,
    private val matchItemDao: MatchItemDao,
    private val itemDao: ItemDao,
    private val appSettingsDao: AppSettingsDao,
    private val database: WardrobeDatabase,
    @ApplicationContext private val context: Context
) : BaseRepository<ItemModel, ItemDao>(itemDao) {

    // Stores the default palette version setting for the wardrobe, creating it if it does not exist yet.
    private suspend fun markDefaultColorPaletteCurrent(wardrobeId: Long) {
        val key = DefaultColorPalette.versionSettingKey(wardrobeId)
        val value = "1"
        val existing = appSettingsDao.getByKey(key)
        if (existing == null) {
            appSettingsDao.insert(
                AppSettingsModel(
                    key = key,
                    value = value,
                    type = "system",
                    wardrobeID = wardrobeId
                )
            )
            return
        }
        // An existing row is overwritten in place, keeping its key and other fields, so repeated
        // calls leave exactly one setting per wardrobe.
        existing.value = value
        existing.wardrobeID = wardrobeId
        appSettingsDao.update(existing)
    }

    suspend fun getColorById(colorId: Long): DataResult<ColorModel?> {
        return safeCall { colorDao.getById(colorId) }
    }

    suspend fun createTag(tagTypeId: Long, name: String, wardrobeID: Long): DataResult<Long> {
        return safeCall {
            // A name is rejected if it already exists in this type and wardrobe, or if it clashes
            // with the localized name of an existing tag.
            if (tagDao.isNameExists(name, tagTypeId, wardrobeID) ||
                context.hasLocalizedNameConflict(tagDao.getByTypeAndWardrobe(tagTypeId, wardrobeID), name)
            ) {
                // Thrown inside safeCall, so the caller receives it as a failed DataResult rather
                // than an exception.
                throw IllegalArgumentException("标签名称已存在")
            }
            // With no existing tags the max index is null and becomes 0, so the first tag gets
            // index 1.
            val maxIdx = tagDao.getMaxIndex(tagTypeId) ?: 0L
            val tag = TagModel().apply {
                this.name = name
                this.typeID = tagTypeId
                this.wardrobeID = wardrobeID
                this.idx = maxIdx + 1
            }
            tagDao.insert(tag)
        }
    }

    suspend fun deleteTag(tagId: Long): DataResult<Unit> {
        return safeCall {
            deleteTagAction(tagId)
        }
    }

    suspend fun deleteTagType(tagTypeId: Long): DataResult<Unit> {
        return safeCall {
            deleteTagTypeAction(tagTypeId)
        }
    }

    private suspend fun clearTagReferences(
        tagType: TagTypeModel,
        tagIds: Set<Long>,
        wardrobeId: Long,
        typeIdToRemove: Long?
    ) {
        // Tag type 2 is applied to match items; other types are applied to clothing items.
        if (tagType.type == 2) {
            // A wardrobe id of zero or less means no single wardrobe is targeted, so every match
            // item is scanned.
            val matches = if (wardrobeId > 0) {
                matchItemDao.getByWardrobeID(wardrobeId)
            } else {
                matchItemDao.getAll()
            }
            val updated = matches.mapNotNull { match ->
                val newTags = TypedValueParser.removeValues(match.tags, tagIds, typeIdToRemove)
                // The list keeps only rows whose tag string actually changed, so unchanged rows
                // are never written back.
                if (newTags != match.tags) {
                    match.apply { this.tags = newTags }
                } else {
                    null
                }
            }
            // An empty batch is skipped to avoid a pointless database write.
            if (updated.isNotEmpty()) {
                matchItemDao.updateBatch(updated)
            }
            return
        }
        val items = if (wardrobeId > 0) {
            // Hidden items are included so a removed tag does not survive on items the user cannot
            // currently see.
            itemDao.getAllByWardrobeIDIncludingHidden(wardrobeId)
        } else {
            itemDao.getAll()
        }
        val updated = items.mapNotNull { item ->
            val newTags = TypedValueParser.removeValues(item.tags, tagIds, typeIdToRemove)
            if (newTags != item.tags) {
                item.apply { this.tags = newTags }
            } else {
                null
            }
        }
        if (updated.isNotEmpty()) {
            itemDao.updateBatch(updated)
        }
    }

    suspend fun updateCategoryOrder(categoryIds: List<Long>): DataResult<Unit> {
        return safeCall {
            // All order updates run in one transaction so a failure partway leaves the previous
            // order intact.
            database.withTransaction {
                updateCategoryOrderAction(categoryIds)
            }
        }
    }

}
