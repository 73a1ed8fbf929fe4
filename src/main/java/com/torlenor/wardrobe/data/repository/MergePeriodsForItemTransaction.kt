/*
 * Loads the item's stored periods and passes them, with the current time, to
 * replaceWithNormalizedPeriods; mergePeriodsForItemBlock runs this inside a transaction.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.utils.TimeUtils

internal suspend fun ItemLongWearRepository.mergePeriodsForItemTransaction(itemID: Long) {
    val current = itemLongWearPeriodDao.getByItemID(itemID)
    val now = TimeUtils.getCurrentTimestampMillis()
    replaceWithNormalizedPeriods(itemID, current, now)
}
