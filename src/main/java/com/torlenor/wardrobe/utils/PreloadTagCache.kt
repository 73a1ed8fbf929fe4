/*
 * Caches each tag id not yet in tagCache via tagDao; ids without a result stay absent.
 */
package com.torlenor.wardrobe.utils

/**
 * 预加载 tags 缓存
 */
suspend fun MatchDataConverter.preloadTagCache(allTagIds: Set<Long>) {
    allTagIds.forEach { id ->
        if (!tagCache.containsKey(id)) {
            tagDao.getById(id)?.let { tagCache[id] = it }
        }
    }
}
