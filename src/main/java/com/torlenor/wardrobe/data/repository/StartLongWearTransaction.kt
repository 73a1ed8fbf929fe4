package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.utils.TimeUtils

internal suspend fun ItemLongWearRepository.startLongWearTransaction(
    itemID: Long, date: String
): Long {
    val item = itemDao.getById(itemID) ?: throw IllegalArgumentException("未找到单品")
    val now = TimeUtils.getCurrentTimestampMillis()
    val newPeriod = createPeriodForItem(item, date, "", now)
    val updated = itemLongWearPeriodDao.getByItemID(itemID) + newPeriod
    // Normalization may merge the new open period into another, so its ID is read back rather than
    // taken from newPeriod.
    replaceWithNormalizedPeriods(itemID, updated, now)
    // ID of the period still open after normalization, or 0 if there is none
    return itemLongWearPeriodDao.getOngoingByItemID(itemID)?.ID ?: 0L
}
