package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.dao.TagTypeDao
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.utils.TypedValueParser
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ItemRepository @Inject constructor(
    private val itemDao: ItemDao,
    private val tagDao: TagDao,
    private val tagTypeDao: TagTypeDao
) : BaseRepository<ItemModel, ItemDao>() {

    // An entry without a type id matches the value under any type.
    suspend fun getItemsByTag(wardrobeID: Long, tagTypeId: Long, tagID: Long): DataResult<List<ItemModel>> =
        safeCall {
            itemDao.getByWardrobeID(wardrobeID).filter { item ->
                val entries = TypedValueParser.parse(item.tags)
                if (entries.isEmpty()) return@filter false
                // A value id under a different, non-null type id does not match; an entry with a
                // null type id matches any tagTypeId.
                entries.any { it.valueId == tagID && (it.typeId == null || it.typeId == tagTypeId) }
            }
        }

    suspend fun getItemsWithoutTags(wardrobeID: Long): DataResult<List<ItemModel>> = safeCall {
        // Category 0 selects tag types; getItemsWithoutSizes passes 1 for size types.
        val validTypedValues = getValidTypedValues(wardrobeID, 0)
        itemDao.getByWardrobeID(wardrobeID).filter { item ->
            TypedValueParser.containsAnyValidValue(item.tags, validTypedValues.typeValuePairs, validTypedValues.valueIds) == false
        }
    }

    suspend fun getItemsBySize(wardrobeID: Long, sizeID: Long): DataResult<List<ItemModel>> = safeCall {
        itemDao.getByWardrobeID(wardrobeID).filter { item ->
            val entries = TypedValueParser.parse(item.size)
            if (entries.isEmpty()) return@filter false
            // Matches sizeID under any type id, including entries that name a different size type.
            entries.any { it.valueId == sizeID }
        }
    }

    /**
     * Unlike the two-argument overload, an entry must carry either no type id or sizeTypeId
     * itself.
     */
    suspend fun getItemsBySize(wardrobeID: Long, sizeTypeId: Long, sizeID: Long): DataResult<List<ItemModel>> = safeCall {
        itemDao.getByWardrobeID(wardrobeID).filter { item ->
            val entries = TypedValueParser.parse(item.size)
            if (entries.isEmpty()) return@filter false
            entries.any { it.valueId == sizeID && (it.typeId == null || it.typeId == sizeTypeId) }
        }
    }

    suspend fun getItemsWithoutSizes(wardrobeID: Long): DataResult<List<ItemModel>> = safeCall {
        val validTypedValues = getValidTypedValues(wardrobeID, 1)
        itemDao.getByWardrobeID(wardrobeID).filter { item ->
            TypedValueParser.containsAnyValidValue(item.size, validTypedValues.typeValuePairs, validTypedValues.valueIds) == false
        }
    }

    // Collects every (type id, value id) pair and every value id that still exists for the wardrobe.
    private suspend fun getValidTypedValues(wardrobeId: Long, tagType: Int): ValidTypedValues {
        // Linked sets drop duplicate pairs and ids while keeping the order the DAO returned them
        // in.
        val pairs = linkedSetOf<Pair<Long, Long>>()
        val valueIds = linkedSetOf<Long>()
        tagTypeDao.getByWardrobeAndType(wardrobeId, tagType).forEach { tagType ->
            tagDao.getByTypeID(tagType.ID).forEach { value ->
                pairs.add(tagType.ID to value.ID)
                // A value id is added once per type it appears under, so valueIds can hold ids
                // whose pair belongs to another type.
                valueIds.add(value.ID)
            }
        }
        return ValidTypedValues(pairs, valueIds)
    }

    suspend fun getItemsByBrand(wardrobeID: Long, brandID: Long): DataResult<List<ItemModel>> =
        safeCall { itemDao.getItemsByBrand(wardrobeID, brandID) }

    suspend fun getItemsByRating(wardrobeID: Long, rating: Int): DataResult<List<ItemModel>> =
        safeCall { itemDao.getItemsByRating(wardrobeID, rating) }

    suspend fun getItemsByLocation(wardrobeID: Long, locationID: Long): DataResult<List<ItemModel>> =
        safeCall { itemDao.getItemsByLocation(wardrobeID, locationID) }

    suspend fun getItemsByLocations(wardrobeID: Long, locationIDs: Set<Long>): DataResult<List<ItemModel>> =
        safeCall { itemDao.getByWardrobeID(wardrobeID).filter { it.locationId in locationIDs } }
}
