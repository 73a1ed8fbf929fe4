/*
 * Appends a period built from the item and the two dates to the item's stored periods, then passes
 * that list to replaceWithNormalizedPeriods.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.utils.TimeUtils

internal suspend fun ItemLongWearRepository.savePeriodTransaction(itemID: Long, startDate: String, endDate: String) {
    val item = itemDao.getById(itemID) ?: throw IllegalArgumentException("未找到单品")
    // The same timestamp goes into the new period and into the rewrite.
    val now = TimeUtils.getCurrentTimestampMillis()
    val newPeriod = createPeriodForItem(item, startDate, endDate, now)
    val updated = itemLongWearPeriodDao.getByItemID(itemID) + newPeriod
    replaceWithNormalizedPeriods(itemID, updated, now)
}
