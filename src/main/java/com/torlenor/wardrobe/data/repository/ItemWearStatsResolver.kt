/*
 * Computes total wear days and average cost per wear for a batch of items in one wardrobe. It
 * loads the wardrobe's active wear logs and the items' long-wear periods once each and groups both
 * by item ID. Each item's share then goes to ItemLongWearCalculator.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.dao.ItemLongWearPeriodDao
import com.torlenor.wardrobe.data.dao.WearLogDao
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.utils.ItemLongWearCalculator
import java.time.LocalDate
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ItemWearStatsResolver @Inject constructor(
    private val wearLogDao: WearLogDao,
    private val itemLongWearPeriodDao: ItemLongWearPeriodDao
) {
    /**
     * referenceDate defaults to today's date as written by LocalDate.toString.
     */
    suspend fun resolve(wardrobeID: Long, items: List<ItemModel>, referenceDate: String = LocalDate.now().toString()): Map<Long, ResolvedItemWearStats> {
        // Returning early on an empty list skips both DAO queries.
        if (items.isEmpty()) return emptyMap()

        val itemIDs = items.map { it.ID }.toSet()
        val wearDatesByItemID = wearLogDao.getActiveByWardrobeID(wardrobeID)
            .asSequence()
            .filter { it.itemID in itemIDs }
            .mapNotNull { log -> log.date?.takeIf { it.isNotBlank() }?.let { log.itemID to it } }
            .groupBy({ it.first }, { it.second })

        val periodsByItemID = itemLongWearPeriodDao.getByItemIDs(itemIDs.toList())
            .groupBy { it.itemID }

        return items.associate { item ->
            val totalUsageDays = ItemLongWearCalculator.totalUsageDays(
                wearDates = wearDatesByItemID[item.ID].orEmpty(),
                periods = periodsByItemID[item.ID].orEmpty().map {
                    ItemLongWearCalculator.Period(it.startDate, it.endDate)
                },
                manualCount = item.manualCount,
                referenceDate = referenceDate
            )
            item.ID to ResolvedItemWearStats(
                wearDays = totalUsageDays,
                avgPrice = if (item.price > 0f && totalUsageDays > 0) item.price / totalUsageDays else item.price
            )
        }
    }
}
