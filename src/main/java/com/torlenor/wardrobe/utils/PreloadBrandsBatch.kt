/*
 * Fills the converter's brand cache with one DAO lookup per brand ID not already cached.
 */
package com.torlenor.wardrobe.utils

/** 批量预加载：品牌 */
internal class PreloadBrandsBatch(
    private val brandIds: List<Long>,
    private val converter: ItemDataConverter
) {
    suspend operator fun invoke() {
        brandIds.forEach { bid ->
            if (!converter.brandCache.containsKey(bid)) {
                converter.brandCache[bid] = converter.itemBrandDao.getById(bid)
            }
        }
    }
}
