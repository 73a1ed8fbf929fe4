/*
 * Converts a batch of items by preloading data for the whole list once, then converting each item
 * with the cache-based variant.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemDisplayData
import com.torlenor.wardrobe.data.model.ItemModel

/**
 * 批量转换多个物品
 */
suspend fun ItemDataConverter.convertToDisplayDataList(items: List<ItemModel>): List<ItemDisplayData> {
    // An empty batch returns at once and skips the preload.
    if (items.isEmpty()) return emptyList()

    // 预加载所有相关数据
    preloadDataForBatch(items)

    // map keeps input order, giving one display item per input item.
    return items.map { item ->
        convertToDisplayDataWithCache(item)
    }
}
