/*
 * Builds a subcategory count distribution for one wardrobe, limited to one class, or to all active
 * items when classID is null.
 */
package com.torlenor.wardrobe.data.repository

internal suspend fun subCategoryAnalytics(classID: Long?, repository: AnalyticsRepository, wardrobeID: Long): AnalyticsRepository.AnalyticsSummary {
    val totalItems = if (classID == null)
        repository.itemDao.getActiveItemCount(wardrobeID)
    else
        repository.itemDao.getItemCountByClass(wardrobeID, classID)

    val subClasses = if (classID == null)
        repository.subClassDao.getByWardrobeID(wardrobeID)
    else
        repository.subClassDao.getByClassID(classID)

    // Percent is the share of totalItems, e.g. 5 of 20 gives 25f; a zero total gives 0f.
    // Zero-count subclasses are dropped.
    val subDist = subClasses.map { sc ->
        val count = repository.itemDao.getItemCountBySubClass(wardrobeID, sc.id)
        AnalyticsRepository.AnalyticsItem(
            sc.id,
            sc.name ?: "未知子分类",
            count,
            if (totalItems > 0) count.toFloat() / totalItems * 100 else 0f
        )
    }.filter { it.count > 0 }.sortedByDescending { it.count }

    // Only counts are computed; cost and wear fields stay zero.
    return AnalyticsRepository.AnalyticsSummary(
        totalItems = totalItems,
        totalCost = 0f,
        totalWears = 0,
        avgItemCost = 0f,
        avgWearCount = 0f,
        categories = subDist,
    )
}
