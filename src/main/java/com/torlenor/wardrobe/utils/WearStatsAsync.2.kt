package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

/** 异步获取单品的穿着统计 */
internal class WearStatsAsync(
    private val item: ItemModel,
    private val converter: ItemDataConverter
) {
    suspend operator fun invoke(): ItemDataConverter.WearStats {
        // Items with a non-positive ID skip the database lookup and report zero wears.
        if (item.ID <= 0) return ItemDataConverter.WearStats(0)
        return converter.getWearStatistics(item.ID)
    }
}
