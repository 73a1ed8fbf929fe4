package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.location.LocationTreeSnapshot
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.toItemModel
import com.torlenor.wardrobe.utils.TimeUtils
import com.torlenor.wardrobe.utils.hasPurchaseDate
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.absoluteValue
import kotlin.math.min

@Singleton
class ItemRepository @Inject constructor(
    private val database: WardrobeDatabase,
    private val itemDao: ItemDao
) : BaseRepository<ItemModel, ItemDao>() {
    override fun getDao(): ItemDao = itemDao

    suspend fun getItemsWithoutLocation(wardrobeID: Long): DataResult<List<ItemModel>> = safeCall {
        val reachableLocationIds = LocationTreeSnapshot(
            database.itemLocationDao().getByWardrobeID(wardrobeID),
            wardrobeID
        ).reachableLocationIDs()
        // An item is listed when its location is not reachable in the wardrobe's location tree.
        // This covers both an unset location and one pointing at an unreachable node. Memory and
        // trash items are always left out.
        itemDao.getByWardrobeID(wardrobeID).filterNot { it.memory || it.trash || it.location in reachableLocationIds }
    }

    suspend fun getItemsByPriceRange(wardrobeID: Long, minPrice: Float, maxPrice: Float): DataResult<List<ItemModel>> = safeCall {
        itemDao.getItemsByPriceRange(wardrobeID, minPrice, maxPrice)
    }

    suspend fun getItemsByPriceRange(wardrobeID: Long, rangeId: Int): DataResult<List<ItemModel>> = safeCall {
        val items = getActiveItems(wardrobeID)
        when (rangeId) {
            // Range 0 returns every priced item, most expensive first.
            0 -> items.filter { hasPurchasePrice(it) }
                .sortedWith(priceRangeIdComparator(rangeId))

            1, 2, 3, 4, 5, 6 -> items.filter { item ->
                val purchasePrice = item.purchasePrice.takeIf { hasPurchasePrice(item) } ?: return@filter false
                // toInt() truncates, so 100.9 becomes 100 and lands in range 1. Fractional prices
                // between two ranges' bounds therefore still fall into exactly one range.
                purchasePrice.toInt() in allowedRange(rangeId)
            }.sortedWith(priceRangeIdComparator(rangeId))

            else -> throw IllegalArgumentException("Invalid price range id: $rangeId")
        }
    }

    suspend fun getItemsByPurchaseDatePeriod(wardrobeID: Long, periodId: Int): DataResult<List<ItemModel>> = safeCall {
        val items = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
        when (periodId) {
            0 -> items.filterNot { hasPurchaseDate(it) }
            in 1..5 -> {
                // Period ids 1 to 5 map to 7, 30, 90, 180 and 365 natural days. Id 0 instead
                // selects items with no purchase date.
                val days = when (periodId) {
                    1 -> 7
                    2 -> 30
                    3 -> 90
                    4 -> 180
                    else -> 365
                }
                val range = TimeUtils.getRecentNaturalDayRange(days)
                items.filter { it.getNormalizedPurchaseTime() in range }
            }

            else -> throw IllegalArgumentException("Invalid purchase date period id: $periodId")
        }.sortedByPurchaseDateDesc()
    }

    suspend fun getItemsByPurchaseDateRange(wardrobeID: Long, startDate: Long, endDate: Long): DataResult<List<ItemModel>> = safeCall {
        val items = getActiveItems(wardrobeID)
        val range = TimeUtils.getPurchaseDateRangeMillis(startDate, endDate)
        items.filter { it.getNormalizedPurchaseTime() in range }
            .sortedByPurchaseDateDesc()
    }

    suspend fun getItemsByWearFrequency(wardrobeID: Long, minCount: Int, maxCount: Int): DataResult<List<ItemModel>> = safeCall {
        getActiveItemsWithResolvedWearStats(wardrobeID)
            .filter { minCount <= it.wearCount && it.wearCount <= maxCount }
            .sortedWith(wearFrequencyDescendingComparator())
    }

    suspend fun getItemsByMatchCount(wardrobeID: Long, minCount: Int, maxCount: Int): DataResult<List<ItemModel>> = safeCall {
        // Both bounds are inclusive here, unlike the average-price filter.
        itemDao.getItemsWithMatchCount(wardrobeID)
            .filter { it.relatedMatchCount in minCount..maxCount }
            .map { it.toItemModel() }
    }

    suspend fun getItemsByAvgPrice(wardrobeID: Long, minPrice: Float, maxPrice: Float): DataResult<List<ItemModel>> = safeCall {
        getActiveItemsWithResolvedWearStats(wardrobeID)
            .filter { item ->
                // A 0..0 range selects the items whose average price is zero.
                if (minPrice == 0f && maxPrice == 0f) {
                    item.avgPrice == 0f
                } else {
                    // The upper bound is exclusive, so adjacent ranges such as 0..50 and 50..100
                    // do not share items.
                    minPrice <= item.avgPrice && item.avgPrice < maxPrice
                }
            }
            .sortedWith(avgPriceAscendingComparator())
    }

    suspend fun getItemsWithoutSuitableTemperature(wardrobeID: Long): DataResult<List<ItemModel>> = safeCall {
        itemDao.getByWardrobeID(wardrobeID).filterNot { it.suitableTempEnabled }
    }

}

/**
 * A zero or negative price counts as no price. This keeps such items out of every range, including
 * range 1, which starts at 0.
 */
private fun hasPurchasePrice(item: ItemModel): Boolean =
    item.purchasePrice > 0f

private fun allowedRange(rangeId: Int): IntRange = when (rangeId) {
    1 -> 0..100
    2 -> 101..300
    3 -> 301..500
    4 -> 501..1000
    5 -> 1001..3000
    // Float.toInt() saturates at Int.MAX_VALUE, so even very large prices stay inside this range.
    6 -> 3001..Int.MAX_VALUE
    else -> throw IllegalArgumentException("Invalid price range id: $rangeId")
}

private fun priceRangeIdComparator(rangeId: Int): Comparator<ItemModel> = when (rangeId) {
    0 -> compareByDescending { it.purchasePrice }
    1 -> compareByDescending { it.purchasePrice }
    // Every item kept for ranges 2 to 5 truncates to at least the clamp value, so all sort keys
    // are equal. The stable sort then keeps the order returned by getActiveItems.
    2 -> compareBy { min(it.purchasePrice.toInt(), 101) }
    3 -> compareBy { min(it.purchasePrice.toInt(), 301) }
    4 -> compareBy { min(it.purchasePrice.toInt(), 501) }
    5 -> compareBy { min(it.purchasePrice.toInt(), 1001) }
    // Ascending distance from 3001 lists the cheapest items of the open-ended top range first.
    6 -> compareBy { (it.purchasePrice - 3001).absoluteValue }
    else -> throw IllegalArgumentException("Invalid price range id: $rangeId")
}

private fun wearFrequencyDescendingComparator(): Comparator<ItemModel> =
    compareByDescending<ItemModel> { it.wearCount }

private fun avgPriceAscendingComparator(): Comparator<ItemModel> =
    compareBy<ItemModel> { it.avgPrice }
