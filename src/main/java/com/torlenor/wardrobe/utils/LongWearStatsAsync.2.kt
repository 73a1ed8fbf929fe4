package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

class LongWearStatsAsync(
    private val item: ItemModel,
    private val converter: ItemDataConverter
) {
    /**
     * Items with an ID of zero or below skip the lookup and get default LongWearStats.
     */
    suspend operator fun invoke() =
        if (item.ID <= 0) ItemDataConverter.LongWearStats()
        else converter.getLongWearStatistics(item.ID)
}
