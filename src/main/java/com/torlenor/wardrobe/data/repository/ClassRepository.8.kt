package com.torlenor.wardrobe.data.repository

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.ItemLocationDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.dao.TagTypeDao
import com.torlenor.wardrobe.data.location.LocationTreeSnapshot
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.LocationStatistics
import com.torlenor.wardrobe.data.model.TagStatistics
import com.torlenor.wardrobe.data.model.TagTypeStatistics
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.TypedValueParser
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ClassRepository @Inject constructor(
    private val itemDao: ItemDao,
    private val tagTypeDao: TagTypeDao,
    private val tagDao: TagDao,
    private val itemLocationDao: ItemLocationDao,
    @ApplicationContext private val context: Context,
) : BaseRepository<ClassModel, ClassDao>() {

    // -- Tag Type Statistics --
    suspend fun getTagTypeStatistics(wardrobeID: Long) = safeCall {
        // Items in the trash or marked memory are left out of every count and price total.
        val items = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
        // Only tag types with type 0 are counted. Items tagged solely under other types fall into
        // the no-tag row.
        val tagTypes = tagTypeDao.getByWardrobeID(wardrobeID).filter { it.type == 0 }
        val statistics = mutableListOf<TagTypeStatistics>()
        val allValidValues = mutableSetOf<Pair<Long, Long>>()
        val allValidValueIds = mutableSetOf<Long>()

        tagTypes.forEach { tagType ->
            val tagsInType = tagDao.getByTypeID(tagType.id)
            val validValueIds = tagsInType.map { it.id }.toSet()
            // The pairs and IDs are gathered across every type so the no-tag check afterwards can
            // test each item against all valid values at once.
            allValidValues.addAll(tagsInType.map { tagType.id to it.id })
            allValidValueIds.addAll(validValueIds)
            val matchingItems = items.filter { item ->
                hasTypedValueForType(item, item.tags, tagType.id, validValueIds)
            }
            statistics.add(
                TagTypeStatistics(
                    tagTypeId = tagType.id,
                    tagTypeName = tagType.name ?: context.localizedString(R.string.statistics_unnamed_tag_type),
                    itemCount = matchingItems.size,
                    totalPrice = matchingItems.sumOf { it.price.toDouble() }.toFloat(),
                    systemKey = tagType.systemKey
                )
            )
        }

        // An item counts as untagged only when none of its typed values match any (type, value)
        // pair or value ID gathered above. Values from deleted tags or non-zero types therefore
        // land here.
        val noTagItems = items.filter { item ->
            !TypedValueParser.containsAnyValidValue(item.tags, allValidValues, allValidValueIds)
        }
        if (noTagItems.isNotEmpty()) {
            statistics.add(
                0, TagTypeStatistics(
                    tagTypeId = -1,
                    tagTypeName = context.localizedString(R.string.statistics_no_tag),
                    itemCount = noTagItems.size,
                    totalPrice = noTagItems.sumOf { it.price.toDouble() }.toFloat()
                )
            )
        }
        // Ordered by each stat's tag type position in tagTypes. The no-tag row has ID -1, which
        // matches no tag type, so indexOfFirst gives -1 and the row sorts ahead of every real
        // type.
        if (statistics.size > 1) statistics.sortBy { stat -> tagTypes.indexOfFirst { it.id == stat.tagTypeId } }
        statistics
    }

    // -- Tag Statistics --
    suspend fun getTagStatistics(wardrobeID: Long, tagTypeId: Long) = safeCall {
        val items = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
        val tags = tagDao.getByTypeID(tagTypeId)
        val statistics = mutableListOf<TagStatistics>()

        tags.forEach { tag ->
            val matchingItems = items.filter { item -> containsTypedValue(item, item.tags, tagTypeId, tag.id) }
            statistics.add(
                TagStatistics(
                    tagId = tag.id,
                    tagName = tag.name ?: context.localizedString(R.string.statistics_unnamed_tag),
                    tagTypeId = tagTypeId,
                    itemCount = matchingItems.size,
                    totalPrice = matchingItems.sumOf { it.price.toDouble() }.toFloat(),
                    systemKey = tag.systemKey
                )
            )
        }
        // Restores the DAO order of tags. The stats were built in that order already, so the list
        // keeps the same sequence.
        if (statistics.size > 1) statistics.sortBy { stat -> tags.indexOfFirst { it.id == stat.tagId } }
        statistics
    }

    // -- Location Statistics --
    suspend fun getLocationStatistics(
        wardrobeID: Long,
        parentID: Long = 0,
    ): DataResult<List<LocationStatistics>> = safeCall {
        val items = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
        val locations = itemLocationDao.getByWardrobeID(wardrobeID)
        val tree = LocationTreeSnapshot(locations, wardrobeID)
        val reachableLocationIDs = tree.reachableLocationIDs()
        val statistics = mutableListOf<LocationStatistics>()

        if (parentID == 0L) {
            // At the root, items whose location is missing or not reachable in the tree are
            // grouped under ID -1. Without this they would be counted nowhere.
            val noLocationItems = items.filter { item -> item.location !in reachableLocationIDs }
            if (noLocationItems.isNotEmpty()) {
                statistics.add(LocationStatistics(
                    locationId = -1L,
                    locationName = context.localizedString(R.string.statistics_no_location),
                    itemCount = noLocationItems.size,
                    totalPrice = noLocationItems.sumOf { it.price.toDouble() }.toFloat()
                ))
            }
        } else {
            // Counts only items placed on the parent itself, not in its children. Those items
            // appear in no child row below.
            val directItems = items.filter { it.location == parentID }
            if (directItems.isNotEmpty()) {
                statistics.add(
                    LocationStatistics(
                        // Shifted into the negative range so it never collides with a real location ID
                        locationId = parentID + Long.MIN_VALUE,
                        locationName = context.localizedString(R.string.location_statistics_direct_items),
                        itemCount = directItems.size,
                        totalPrice = directItems.sumOf { it.price.toDouble() }.toFloat(),
                        parentLocationId = parentID,
                        isDirectStatistics = true,
                        childLocationIds = listOf(parentID)
                    )
                )
            }
        }

        tree.childrenOf(parentID).forEach { location ->
            val currentAndDescendantLocationIDs = tree.descendantLocationIDs(location.id, includeCurrent = true)
            // Each child row counts items in that child and all its descendants. Totals across
            // sibling rows therefore do not overlap, but a row includes everything beneath it.
            val statisticsItems = items.filter { item -> item.location in currentAndDescendantLocationIDs }
            statistics.add(
                LocationStatistics(
                    locationId = location.id,
                    locationName = tree.pathTo(location.id)
                        .joinToString(" / ", transform = { pathLocation ->
                            pathLocation.name ?: context.localizedString(R.string.statistics_unnamed_location)
                        })
                        .ifBlank { context.localizedString(R.string.statistics_unnamed_location) },
                    itemCount = statisticsItems.size,
                    totalPrice = statisticsItems.sumOf { it.price.toDouble() }.toFloat(),
                    parentLocationId = parentID,
                    hasSubLocations = tree.childrenOf(location.id).isNotEmpty(),
                    childLocationIds = currentAndDescendantLocationIDs
                )
            )
        }
        statistics
    }

}
