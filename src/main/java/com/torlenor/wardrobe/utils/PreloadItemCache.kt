/*
 * Looks up each id not yet in itemCache through itemDao and caches hits; ids with no result stay
 * absent.
 */
package com.torlenor.wardrobe.utils

/**
 * 预加载 items 缓存
 */
suspend fun MatchDataConverter.preloadItemCache(itemIds: List<Long>) {
    itemIds.forEach { id ->
        if (!itemCache.containsKey(id)) {
            itemDao.getItemById(id)?.let { itemCache[id] = it }
        }
    }
}
