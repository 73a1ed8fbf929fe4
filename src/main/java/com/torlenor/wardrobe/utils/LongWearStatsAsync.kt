/*
 * Fetches an item's long-wear statistics by ID; IDs of zero or below get default LongWearStats
 * without any lookup.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

internal suspend fun ItemDataConverter.longWearStatsAsync(item: ItemModel): ItemDataConverter.LongWearStats {
    return if (item.ID > 0) getLongWearStatistics(item.ID) else ItemDataConverter.LongWearStats()
}
