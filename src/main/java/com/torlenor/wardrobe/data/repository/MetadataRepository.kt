/*
 * Gathers one wardrobe's option lists (colours, brands, locations and sizes) for filters and item
 * labels, each wrapped in a DataResult by safeCall. sizeTags collects the size tags, which are the
 * tags under the tag types that tagTypeDao returns for type value 1. Both size-map methods key
 * those tags by tag ID. The per-type size list comes from ItemRepository.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.dao.ItemBrandDao
import com.torlenor.wardrobe.data.dao.ItemLocationDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.dao.TagTypeDao
import com.torlenor.wardrobe.data.model.ColorModel
import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.data.model.ItemLocationModel
import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.ui.wardrobe.HomeSystemLabel
import javax.inject.Inject
import javax.inject.Singleton

/** Option lists of one wardrobe (colours, brands, locations, sizes) for filters and list labels. */
@Singleton
class MetadataRepository @Inject constructor(
    private val itemRepository: ItemRepository,
    private val colorDao: ColorDao,
    private val itemBrandDao: ItemBrandDao,
    private val itemLocationDao: ItemLocationDao,
    private val tagTypeDao: TagTypeDao,
    private val tagDao: TagDao
) {
    suspend fun getAvailableColors(wardrobeId: Long): DataResult<List<ColorModel>> = safeCall { colorDao.getByWardrobeID(wardrobeId) }

    suspend fun getAvailableBrands(wardrobeId: Long): DataResult<List<ItemBrandModel>> = safeCall { itemBrandDao.getByWardrobeID(wardrobeId) }

    suspend fun getAvailableLocations(wardrobeId: Long): DataResult<List<ItemLocationModel>> =
        safeCall { itemLocationDao.getByWardrobeID(wardrobeId) }

    /**
     * Delegates to ItemRepository unchanged, so that repository's result, success or error, is
     * returned as is.
     */
    suspend fun getAvailableSizesByType(wardrobeId: Long): DataResult<Map<String, List<Pair<Long, String>>>> =
        itemRepository.getAvailableSizesByType(wardrobeId)

    /** Size tag ID to its system key, for the sizes that have one. */
    suspend fun getAvailableSizeSystemKeys(wardrobeId: Long): DataResult<Map<Long, String>> = safeCall {
        // Tags with no system key are left out; if a tag ID repeats, toMap keeps the last key.
        sizeTags(wardrobeId).mapNotNull { tag -> tag.systemKey?.let { tag.ID to it } }.toMap()
    }

    /** Size tag ID to its label, over every size type of the wardrobe. */
    suspend fun loadWardrobeVisibleSizeMap(wardrobeId: Long): DataResult<Map<Long, HomeSystemLabel>> = safeCall {
        // A tag without a name gets an empty label; its system key is passed through whether null
        // or not.
        sizeTags(wardrobeId).associate { tag -> tag.ID to HomeSystemLabel(tag.name.orEmpty(), tag.systemKey) }
    }

    /**
     * Flattens the tags of every matching tag type into one list; with no matching type, the list
     * is empty.
     */
    private suspend fun sizeTags(wardrobeId: Long): List<TagModel> =
        tagTypeDao.getByWardrobeAndType(wardrobeId, 1).flatMap { tagDao.getByTypeAndWardrobe(it.ID, wardrobeId) }
}
