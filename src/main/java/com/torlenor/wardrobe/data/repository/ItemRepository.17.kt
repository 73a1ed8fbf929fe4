package com.torlenor.wardrobe.data.repository

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.dao.TagTypeDao
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.data.model.TagTypeModel
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.localization.findSystemOrNameMatch
import com.torlenor.wardrobe.utils.TimeUtils
import com.torlenor.wardrobe.utils.TypedValueParser
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ItemRepository @Inject constructor(

    @ApplicationContext
    private val context: Context,
    itemDao: ItemDao,
    private val tagDao: TagDao,
    private val tagTypeDao: TagTypeDao,
) : BaseRepository<ItemModel, ItemDao>(itemDao) {

    // Maps "typeId-tagId" values onto the tag types and tags of the target wardrobe.
    private suspend fun mapTypedValueIds(
        rawValue: String,
        targetWardrobeId: Long,
        mappingCache: TargetWardrobeMappingCache,
        defaultType: Int,
    ): String? {
        val sourceTags = TypedValueParser.parse(rawValue)
        if (sourceTags.isEmpty()) return null
        val mappedTags = sourceTags.mapNotNull { entry ->
            val sourceTag = tagDao.getById(entry.valueId) ?: return@mapNotNull null
            val sourceTagType = when {
                // An explicit positive type id in the value takes precedence over the tag's own
                // type.
                entry.typeId != null && entry.typeId > 0L -> tagTypeDao.getById(entry.typeId)
                sourceTag.typeID > 0L -> tagTypeDao.getById(sourceTag.typeID)
                else -> null
            }
            val mappedTypeId = mapTagTypeId(sourceTagType, targetWardrobeId, mappingCache, defaultType)
            // Tags whose type or tag cannot be mapped are dropped rather than failing the whole
            // value.
            if (mappedTypeId <= 0L) return@mapNotNull null
            val mappedTagId = mapTagId(sourceTag, mappedTypeId, targetWardrobeId, mappingCache)
            if (mappedTagId <= 0L) null else "$mappedTypeId-$mappedTagId"
        }
        // Duplicates from several source tags mapping to one target pair are removed; an empty
        // result gives null.
        return mappedTags.distinct().joinToString(",").takeIf { it.isNotEmpty() }
    }

    private suspend fun mapTagTypeId(
        sourceTagType: TagTypeModel?,
        targetWardrobeId: Long,
        mappingCache: TargetWardrobeMappingCache,
        defaultType: Int,
    ): Long {
        sourceTagType?.let {
            // A source tag type already mapped in this run returns its cached target id without
            // any lookup or insert.
            mappingCache.tagTypeIdMap[it.ID]?.let { mappedId -> return mappedId }
        }
        // A missing source type falls back to defaultType and a localized default name, so tags
        // without a type still map.
        val type = sourceTagType?.type ?: defaultType
        val name = sourceTagType?.name?.trim()?.takeIf { it.isNotEmpty() }
            ?: when (type) {
                1 -> localizedString(context, R.string.generated_default_size_type)
                2 -> localizedString(context, R.string.generated_default_match_tag_type)
                else -> localizedString(context, R.string.generated_default_tag)
            }
        // The key uses the system key when it is non-blank and otherwise "name:" plus the name, so
        // two source types with the same type and system key share one target type even if their
        // names differ.
        val key = "$type:${systemOrNameKey(sourceTagType?.systemKey, name)}"
        mappingCache.tagTypeKeyMap[key]?.let { mappedId ->
            sourceTagType?.let { mappingCache.tagTypeIdMap[it.ID] = mappedId }
            return mappedId
        }
        val targetTagTypes = tagTypeDao.getByWardrobeAndType(targetWardrobeId, type)
        // The target is chosen by system-key or name match first, then any type of the same kind
        // in the target wardrobe; a new type is inserted only when the wardrobe has none of that
        // kind.
        val mappedId = (sourceTagType?.let { findSystemOrNameMatch(it, targetTagTypes) }
            ?: targetTagTypes.firstOrNull())
            ?.ID
            ?: run {
                // The new type goes after the highest existing index; an empty wardrobe yields -1
                // + 1 = 0.
                val nextIndex =
                    (tagTypeDao.getMaxIndex(targetWardrobeId) ?: -1L) + 1L
                TagTypeModel(
                    type,
                    nextIndex,
                    sourceTagType?.systemKey,
                ).apply {
                    wardrobeID = targetWardrobeId
                    userID = sourceTagType?.userID ?: 0L
                    createDate = TimeUtils.getCurrentTimestampMillis()
                    this.name = name
                }.let { tagTypeDao.insert(it) }
            }
        // Both caches are filled so later tags with the same source type id or the same key reuse
        // this id.
        mappingCache.tagTypeKeyMap[key] = mappedId
        sourceTagType?.let { mappingCache.tagTypeIdMap[it.ID] = mappedId }
        return mappedId
    }

    private class TargetWardrobeMappingCache {
        val originIdMap = mutableMapOf<Long, Long>()
        val matchIdMap = mutableMapOf<Long, Long>()
        val itemIdMap = mutableMapOf<Long, Long>()
        val imageIdMap = mutableMapOf<Long, Long>()
        val tagTypeIdMap = mutableMapOf<Long, Long>()
        val tagIdMap = mutableMapOf<Long, Long>()
        val originKeyToId = mutableMapOf<String, Long>()
        val matchKeyToId = mutableMapOf<String, Long>()
        val itemKeyToId = mutableMapOf<String, Long>()
        val imageKeyToId = mutableMapOf<String, Long>()
        val tagTypeKeyMap = mutableMapOf<String, Long>()
        val tagKeyMap = mutableMapOf<String, Long>()
    }

    private fun systemOrNameKey(systemKey: String?, name: String): String {
        return systemKey?.takeIf { it.isNotBlank() } ?: "name:$name"
    }
}
