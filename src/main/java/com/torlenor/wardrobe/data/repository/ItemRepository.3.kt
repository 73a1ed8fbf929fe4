package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.utils.TypedValueParser
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class ItemRepository @Inject constructor(
    private val itemDao: ItemDao,
    private val colorDao: ColorDao,
) : BaseRepository<ItemModel, ItemDao>() {

    suspend fun getItemById(id: Long): DataResult<ItemModel?> =
        safeCall { itemDao.getById(id) }

    suspend fun getItemsByWardrobeID(wardrobeID: Long): DataResult<List<ItemModel>> =
        safeCall { itemDao.getByWardrobeID(wardrobeID) }

    fun getItemsByWardrobeIDFlow(wardrobeID: Long): Flow<DataResult<List<ItemModel>>> =
        itemDao.getByWardrobeIDFlow(wardrobeID).asDataResult()

    suspend fun getActiveItemCount(wardrobeID: Long): DataResult<Int> =
        safeCall { itemDao.getActiveItemCount(wardrobeID) }

    suspend fun getAllActiveItemCount(): DataResult<Int> =
        safeCall { itemDao.getAllActiveItemCount() }

    /**
     * The -1 IDs and a seasonMask of 0 are the defaults passed when a filter is not set; their
     * meaning is decided by the DAO query.
     */
    suspend fun getItemsWithCategoryFilter(
        wardrobeID: Long,
        classID: Long = -1L,
        subClassID: Long = -1L,
        seasonMask: Int = 0,
    ): DataResult<List<ItemModel>> =
        safeCall {
            itemDao.getItemsWithCategoryFilter(wardrobeID, classID, subClassID, seasonMask)
        }

    /**
     * Both price bounds default to 0f alongside the -1 IDs; how a zero bound is read is left to
     * the DAO query.
     */
    suspend fun getItemsWithFilter(
        wardrobeID: Long,
        classID: Long = -1L,
        subClassID: Long = -1L,
        brand: Long = -1L,
        location: Long = -1L,
        minPrice: Float = 0f,
        maxPrice: Float = 0f,
    ): DataResult<List<ItemModel>> =
        safeCall {
            itemDao.getItemsWithFilter(
                wardrobeID = wardrobeID,
                classID = classID,
                subClassID = subClassID,
                brand = brand,
                location = location,
                minPrice = minPrice,
                maxPrice = maxPrice,
            )
        }

    suspend fun getItemsByColor(wardrobeID: Long, colorID: String): DataResult<List<ItemModel>> =
        safeCall { itemDao.getItemsByColor(wardrobeID, colorID) }

    // A colorID of zero or less selects items that use none of the wardrobe's known colours.
    suspend fun getItemsByColor(wardrobeID: Long, colorID: Long): DataResult<List<ItemModel>> =
        safeCall {
            // Trashed and memory items are dropped here before the colour test; the String
            // overload passes the query to the DAO without this step.
            val items = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
            // Built once as a set so each item's colour IDs are checked against it without another
            // DAO call per item.
            val wardrobeColorIDs = colorDao.getByWardrobeID(wardrobeID).map { it.ID }.toSet()
            items.filter { item ->
                val itemColorIDs = parseItemColorIds(item.color)
                // An item with no parsed colour IDs also matches here, since none() is true on an
                // empty collection.
                if (colorID <= 0L) itemColorIDs.none { it in wardrobeColorIDs }
                else itemColorIDs.contains(colorID)
            }
        }

    suspend fun getItemsBySeason(wardrobeID: Long, seasonMask: Long): DataResult<List<ItemModel>> =
        safeCall { itemDao.getItemsBySeason(wardrobeID, seasonMask) }

    suspend fun getItemsByTag(wardrobeID: Long, tag: String): DataResult<List<ItemModel>> =
        safeCall { itemDao.getItemsByTag(wardrobeID, tag) }

    suspend fun getItemsByTag(wardrobeID: Long, tagID: Long): DataResult<List<ItemModel>> =
        safeCall {
            // Unlike the Long colour lookup, no trash or memory filtering is applied, so every
            // item in the wardrobe is a candidate.
            itemDao.getByWardrobeID(wardrobeID).filter { item ->
                TypedValueParser.parse(item.tags).any { it.valueId == tagID }
            }
        }

}
