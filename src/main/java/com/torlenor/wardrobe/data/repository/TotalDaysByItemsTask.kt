/*
 * Loads all periods for the given items in one query and maps each item ID to
 * ItemLongWearCalculator.totalDays of its periods.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.utils.ItemLongWearCalculator

class TotalDaysByItemsTask(private val itemIDs: List<Long>, private val repository: ItemLongWearRepository, private val referenceDate: String) {
    suspend operator fun invoke(): Map<Long, Int> {
        // An empty ID list returns early; IDs without any periods are absent from the result.
        return if (itemIDs.isEmpty()) {
            emptyMap()
        } else {
            repository.itemLongWearPeriodDao.getByItemIDs(itemIDs).groupBy { it.itemID }.mapValues { ItemLongWearCalculator.totalDays(with(repository) { it.value.map { period -> period.toCalculatorPeriod() } }, referenceDate) }
        }
    }
}
