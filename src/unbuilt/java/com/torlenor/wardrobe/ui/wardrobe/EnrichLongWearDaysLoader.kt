/*
 * Looks up total long-wear days for a subset of the given items, sending only the ids of long-wear
 * items to the view model's long-wear repository.
 */
package com.torlenor.wardrobe.ui.wardrobe

import com.torlenor.wardrobe.constants.enums.ItemWearStatsMode
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.repository.DataResult

internal class EnrichLongWearDaysLoader(
    private val model: WardrobeViewModel,
    private val items: List<ItemModel>,
) {
    suspend fun load(): DataResult<Map<Long, Int>> {
        // Only items whose wear stats mode parses to LONG_WEAR are kept; if none qualify, an empty
        // id list is still passed on.
        val longWearItemIds = items
            .filter { ItemWearStatsMode.fromValue(it.wearStatsMode) == ItemWearStatsMode.LONG_WEAR }
            .map { it.ID }
        return model.itemLongWearRepository.getTotalDaysByItems(longWearItemIds)
    }
}
