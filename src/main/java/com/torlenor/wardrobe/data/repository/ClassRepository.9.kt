package com.torlenor.wardrobe.data.repository

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.dao.TagTypeDao
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.SizeStatistics
import com.torlenor.wardrobe.data.model.SizeTypeStatistics
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.TypedValueParser
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ClassRepository @Inject constructor(
    dao: ClassDao,
    private val itemDao: ItemDao,
    private val tagTypeDao: TagTypeDao,
    private val tagDao: TagDao,
    @ApplicationContext private val context: Context
) : BaseRepository<ClassModel, ClassDao>(dao) {

    /**
     * Items that are in the trash or marked as memories are left out of every count and total.
     */
    suspend fun getSizeTypeStatistics(wardrobeID: Long): DataResult<List<SizeTypeStatistics>> {
        return safeCall {
            val allItems = itemDao.getByWardrobeID(wardrobeID)
                .filter { !it.trash && !it.memory }
            // Tag types of type 1 are size types
            val sizeTypes = tagTypeDao.getByWardrobeID(wardrobeID)
                .filter { it.type == 1 }
            val stats = mutableListOf<SizeTypeStatistics>()
            // Each pair records that a size type owns a size. An item counts as sized only if one
            // of its parsed entries matches one of these pairs or ids.
            val handledSizeTypeIds = linkedSetOf<Pair<Long, Long>>()
            val handledSizeIds = linkedSetOf<Long>()

            sizeTypes.forEach { type ->
                val sizes = tagDao.getByTypeID(type.id)
                val sizeIds = sizes.map { it.id }.toSet()
                handledSizeTypeIds += sizes.map { type.id to it.id }
                handledSizeIds += sizeIds
                // An item whose size string carries entries for several size types is counted
                // under each of them, so the counts can add up to more than the item total.
                val count = allItems.filter { it.hasTypedValueForType(it.size, type.id, sizeIds) }

                stats.add(
                    SizeTypeStatistics(
                        sizeTypeId = type.id,
                        sizeTypeName = type.name ?: localizedString(context, R.string.statistics_unnamed_size_type),
                        itemCount = count.size,
                        totalPrice = count.sumOf { it.price.toDouble() }.toFloat(),
                        systemKey = type.systemKey
                    )
                )
            }

            // These are items whose size matches no handled type or size, for example an empty
            // size or one that points only at deleted tags. They are grouped as "no size".
            val noSizeCount = allItems.filter {
                !TypedValueParser.containsAnyValidValue(it.size, handledSizeTypeIds, handledSizeIds)
            }
            // This entry is only added when such items exist, so a wardrobe where every item is
            // sized has no "no size" row.
            if (noSizeCount.isNotEmpty()) {
                stats.add(
                    0,
                    SizeTypeStatistics(
                        sizeTypeId = -1L,
                        sizeTypeName = localizedString(context, R.string.statistics_no_size),
                        itemCount = noSizeCount.size,
                        totalPrice = noSizeCount.sumOf { it.price.toDouble() }.toFloat()
                    )
                )
            }
            // The no-size entry has id -1, which matches no size type, so indexOfFirst gives -1
            // and it sorts first. Every other entry follows the order of sizeTypes, and sortBy is
            // stable.
            stats.sortBy { stat -> sizeTypes.indexOfFirst { it.id == stat.sizeTypeId } }
            stats
        }
    }

    suspend fun getSizeStatistics(wardrobeID: Long, sizeTypeId: Long): DataResult<List<SizeStatistics>> {
        return safeCall {
            val allItems = itemDao.getByWardrobeID(wardrobeID)
                .filter { !it.trash && !it.memory }
            val sizes = tagDao.getByTypeID(sizeTypeId)
            val stats = mutableListOf<SizeStatistics>()

            sizes.forEach { size ->
                val matched = allItems.filter { it.containsTypedValue(it.size, sizeTypeId, size.id) }
                stats.add(
                    SizeStatistics(
                        sizeID = size.id,
                        sizeTypeID = sizeTypeId,
                        sizeName = size.name ?: localizedString(context, R.string.statistics_unnamed_size),
                        itemCount = matched.size,
                        totalPrice = matched.sumOf { it.price.toDouble() }.toFloat(),
                        systemKey = size.systemKey
                    )
                )
            }
            // This keeps the order tagDao returned. Sizes with no items still appear with a count
            // of 0.
            stats.sortBy { stat -> sizes.indexOfFirst { it.id == stat.sizeID } }
            stats
        }
    }

    /**
     * Blank, non-numeric, zero and negative ids are dropped, and duplicates collapse. For example,
     * " 3,x,0,3" gives {3}, and null gives an empty set.
     */
    private fun parseColorIds(rawColors: String?): Set<Long> {
        return (rawColors ?: "")
            .split(",")
            .mapNotNull { it.trim().toLongOrNull() }
            .filter { it > 0 }
            .toSet()
    }

    private fun ItemModel.hasTypedValueForType(rawValue: String, typeId: Long, valueIds: Set<Long>): Boolean {
        // If a type has no sizes, nothing can match it, so it reports 0 items and a price of 0.
        if (valueIds.isEmpty()) return false
        return TypedValueParser.parse(rawValue).any { entry ->
            entry.valueId in valueIds && (entry.typeId == typeId || entry.typeId == null)
        }
    }

    private fun ItemModel.containsTypedValue(rawValue: String, typeId: Long, valueId: Long): Boolean {
        return TypedValueParser.parse(rawValue).any { entry ->
            entry.valueId == valueId && (entry.typeId == typeId || entry.typeId == null)
        }
    }

}
