/*
 * Fills the converter's subclass cache with one DAO lookup per subclass ID not already cached.
 */
package com.torlenor.wardrobe.utils

/** 批量预加载：小类 */
internal class PreloadSubClassesBatch(
    private val subClassIds: List<Long>,
    private val converter: ItemDataConverter
) {
    suspend operator fun invoke() {
        subClassIds.forEach { sid ->
            if (!converter.subClassCache.containsKey(sid)) {
                converter.subClassCache[sid] = converter.subClassDao.getById(sid)
            }
        }
    }
}
