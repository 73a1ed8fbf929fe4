/*
 * Fills the converter's class cache with one DAO lookup per class ID not already cached.
 */
package com.torlenor.wardrobe.utils

/** 批量预加载：大类 */
internal class PreloadClassesBatch(
    private val classIds: List<Long>,
    private val converter: ItemDataConverter
) {
    suspend operator fun invoke() {
        classIds.forEach { cid ->
            if (!converter.classCache.containsKey(cid)) {
                converter.classCache[cid] = converter.classDao.getById(cid)
            }
        }
    }
}
