/*
 * Reassigns the existing items among the given IDs to a category and saves them in one batch
 * update. Returns how many were changed, or 0 for empty input.
 */
package com.torlenor.wardrobe.data.repository

internal suspend fun ItemRepository.moveItemsToCategoryLambda(
    itemIds: Collection<Long>,
    classId: Long,
    subClassId: Long?
): Int {
    if (itemIds.isEmpty()) return 0
    val items = loadExistingItems(itemIds).map { item ->
        copyItemForUpdate(item).apply {
            classID = classId
            // A null subcategory is stored as 0.
            subClassID = subClassId ?: 0L
        }
    }
    if (items.isNotEmpty()) {
        itemDao.updateBatch(items)
    }
    return items.size
}
