/*
 * Fetches by ID each tag missing from the converter's tag cache and stores it.
 */
package com.torlenor.wardrobe.utils

internal suspend fun loadMissingTags(
    allTagIds: Set<Long>,
    converter: ItemDataConverter
) {
    for (tagId in allTagIds) {
        if (!converter.tagCache.containsKey(tagId)) {
            converter.tagCache[tagId] = converter.tagDao.getById(tagId)
        }
    }
}
