/*
 * Gives an item's wear statistics to callers within the same module.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

internal suspend fun ItemDataConverter.wearStatsAsync(item: ItemModel): ItemDataConverter.WearStats {
    // Zero or negative IDs get a WearStats built from 0 instead of a lookup.
    if (item.ID <= 0) return ItemDataConverter.WearStats(0)
    return getWearStatistics(item.ID)
}
