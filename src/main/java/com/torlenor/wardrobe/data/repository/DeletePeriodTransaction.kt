/*
 * Deletes one long-wear period, then passes the item's remaining periods to
 * replaceWithNormalizedPeriods, stamped with the current time.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.utils.TimeUtils

internal class DeletePeriodTransaction(
    private val repository: ItemLongWearRepository,
    private val periodID: Long,
) {
    suspend operator fun invoke() {
        val dao = repository.itemLongWearPeriodDao
        // The period is read before it is deleted because its itemID is needed to load the
        // remaining periods; a missing row throws.
        val period = dao.getByID(periodID) ?: throw IllegalArgumentException("佩戴记录不存在")
        dao.deleteByID(periodID)
        val remainingPeriods = dao.getByItemID(period.itemID)
        repository.replaceWithNormalizedPeriods(
            itemID = period.itemID,
            periods = remainingPeriods,
            now = TimeUtils.getCurrentTimestampMillis(),
        )
    }
}
