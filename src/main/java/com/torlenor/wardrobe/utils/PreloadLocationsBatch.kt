/*
 * Preloads locations in two passes: whole wardrobe trees first, then single IDs still missing,
 * both writing the converter's shared location cache.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.location.LocationTreeSnapshot
import com.torlenor.wardrobe.data.model.ItemModel

/** 批量预加载：位置（含衣柜快照 + 单品位置 fallback） */
internal class PreloadLocationsBatch(
    private val items: List<ItemModel>,
    private val locationIds: List<Long>,
    private val converter: ItemDataConverter
) {
    /**
     * Wardrobes run first so step two only fetches IDs their trees lacked; wardrobe IDs [3, 3, 0]
     * load wardrobe 3 once.
     */
    suspend operator fun invoke() {
        // 第一步：按衣柜维度批量预加载树快照
        items.map { it.wardrobeID }.filter { it > 0 }.distinct().forEach { wid ->
            val nodes = converter.itemLocationDao.getByWardrobeID(wid)
            converter.locationSnapshotCache[wid] = LocationTreeSnapshot(nodes, wid)
            // Every node gets cached by its own ID.
            nodes.forEach { converter.locationCache[it.ID] = it }
        }
        // 第二步：对缓存中仍缺失的 locationID 直接按 ID 补全
        locationIds.forEach { lid ->
            if (!converter.locationCache.containsKey(lid)) {
                // Unscoped lookup covers IDs outside the loaded wardrobes.
                converter.locationCache[lid] = converter.itemLocationDao.getByIdUnscoped(lid)
            }
        }
    }
}
