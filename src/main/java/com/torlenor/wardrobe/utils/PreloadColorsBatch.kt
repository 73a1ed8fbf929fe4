/*
 * Fills the converter's color cache with one DAO lookup per color ID not already cached.
 */
package com.torlenor.wardrobe.utils

/** 批量预加载：颜色 */
internal class PreloadColorsBatch(
    private val colorIds: List<Long>,
    private val converter: ItemDataConverter
) {
    suspend operator fun invoke() {
        colorIds.forEach { cid ->
            if (!converter.colorCache.containsKey(cid)) {
                converter.colorCache[cid] = converter.colorDao.getById(cid)
            }
        }
    }
}
