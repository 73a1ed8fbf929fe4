package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.dao.OccassionDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.dao.TagTypeDao
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.OccasionStatistics
import com.torlenor.wardrobe.data.model.SizeTypeStatistics
import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.data.model.TagStatistics
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OptionsRepository @Inject constructor(
    val tagTypeDao: TagTypeDao,
    val tagDao: TagDao,
    val occasionDao: OccassionDao,
    private val matchItemDao: MatchItemDao,
    val itemDao: ItemDao
) : BaseRepository<ItemModel, ItemDao>(itemDao) {

    suspend fun getSizeTypeManagementList(wardrobeID: Long): DataResult<List<SizeTypeStatistics>> = safeCall {
        val statsByType = mutableListOf<SizeTypeStatistics>()
        // Only tag types with type 1 are size types; the count is how many tags the type holds,
        // not how many items use them.
        val sizeTypes = tagTypeDao.getByWardrobeID(wardrobeID).filter { it.type == 1 }
        sizeTypes.forEach { tagType ->
            val tagsList = tagDao.getByTypeID(tagType.ID)
            statsByType.add(
                SizeTypeStatistics(
                    id = tagType.ID,
                    typeName = tagType.name ?: "未命名尺码类型",
                    totalItemCount = tagsList.size,
                    avgPrice = 0f,
                    systemKey = tagType.systemKey
                )
            )
        }
        // This keeps the order the DAO returned the types in.
        statsByType.sortBy { stat -> sizeTypes.indexOfFirst { it.ID == stat.id } }
        statsByType
    }

    suspend fun getOccasionManagementList(wardrobeID: Long): DataResult<List<OccasionStatistics>> = safeCall {
        val statsByOccasion = mutableListOf<OccasionStatistics>()
        val occasions = occasionDao.getByWardrobeID(wardrobeID)
        occasions.forEach { occasion ->
            // Falls back to the lookup by occasion ID when the bit mask query fails.
            val count = try {
                matchItemDao.getByOccasion(wardrobeID, occasion.bitMask).size
            } catch (_: Exception) {
                // If both queries throw, the occasion is still listed, with a count of 0.
                try { matchItemDao.getByOccasionID(wardrobeID, occasion.ID.toString()).size } catch (_: Exception) { 0 }
            }
            statsByOccasion.add(
                OccasionStatistics(
                    id = occasion.ID,
                    occasionName = occasion.name ?: "未命名场合",
                    totalItemCount = count,
                    avgPrice = 0f,
                    systemKey = occasion.systemKey
                )
            )
        }
        statsByOccasion.sortBy { stat -> occasions.indexOfFirst { it.ID == stat.id } }
        statsByOccasion
    }

    suspend fun getTagManagementList(tagTypeId: Long, wardrobeID: Long): DataResult<List<TagStatistics>> = safeCall {
        // Tag strings are comma-separated "typeId:tagId" entries, so tag 7 of type 3 matches only
        // the exact entry "3:7" after trimming; a null string never matches.
        fun containsTag(tag: TagModel, typeId: Long): (String?) -> Boolean = { tags ->
            tags?.split(",")?.any { it.trim() == "$typeId:${tag.ID}" } == true
        }

        val tagType = tagTypeDao.getById(tagTypeId)
        // Type 2 counts tags on match items instead of items, and those counts carry no price, so
        // totalPrice stays 0.
        val isRecommendType = tagType?.type == 2
        val allTags = tagDao.getByTypeID(tagTypeId)
        // Only one of the two lists is loaded for a given type; the other stays empty so no
        // unneeded query runs.
        val allItems = if (isRecommendType) emptyList() else
            itemDao.getByWardrobeID(wardrobeID).map { Pair(it.getTags(), it.price) }
        val allMatchItems = if (!isRecommendType) emptyList() else
            matchItemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }.map { it.getTags() }
        val statsByTag = mutableListOf<TagStatistics>()
        allTags.forEach { tag ->
            val matchFun = containsTag(tag, tagTypeId)
            val matchItemCount: Int
            val totalPrice: Float
            if (isRecommendType) {
                matchItemCount = allMatchItems.count { matchFun(it) }
                totalPrice = 0f
            } else {
                val matchedItems = allItems.filter { matchFun(it.first) }
                matchItemCount = matchedItems.size
                // Prices are summed as Double and narrowed to Float once at the end, which keeps
                // Float rounding from building up over many items.
                totalPrice = matchedItems.sumOf { it.second.toDouble() }.toFloat()
            }
            statsByTag.add(
                TagStatistics(
                    id = tag.ID,
                    tagName = tag.name ?: "未命名标签",
                    tagTypeId = tagTypeId,
                    totalItemCount = matchItemCount,
                    totalPrice = totalPrice,
                    systemKey = tag.systemKey
                )
            )
        }
        // The result follows the order the DAO returned the tags in; a tag ID appearing twice
        // sorts both entries to its first position.
        statsByTag.sortBy { stat -> allTags.indexOfFirst { it.ID == stat.id } }
        statsByTag
    }
}
