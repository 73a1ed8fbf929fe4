/*
 * Queries each id not yet in occasionCache and stores hits; misses stay uncached, so a later call
 * queries them again.
 */
package com.torlenor.wardrobe.utils

/**
 * --- 预加载函数 ---
 * 预加载 occasions 缓存
 */
suspend fun MatchDataConverter.preloadOccasionCache(occasionIds: List<Long>) {
    occasionIds.forEach { id ->
        if (!occasionCache.containsKey(id)) {
            occassionDao.getById(id)?.let { occasionCache[id] = it }
        }
    }
}
