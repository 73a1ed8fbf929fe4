/*
 * Changes one long-wear period's dates in a Room transaction, then renormalizes all periods of its
 * item.
 */
package com.torlenor.wardrobe.data.repository

import androidx.room.withTransaction
import com.torlenor.wardrobe.utils.TimeUtils

/** 更新指定 period，并按归一化结果回写该物品的全部 period。 */
suspend fun ItemLongWearRepository.updatePeriod(periodID: Long, startDate: String, endDate: String) {
    // Non-positive IDs fail before any database access.
    require(periodID > 0) { "佩戴记录不存在" }
    validateDateRange(startDate, endDate)
    database.withTransaction {
        // A missing row throws inside the transaction, so nothing is written.
        val existing = itemLongWearPeriodDao.getByID(periodID) ?: throw IllegalArgumentException("佩戴记录不存在")
        // The same timestamp goes to the edited row and to normalization.
        val now = TimeUtils.getCurrentTimestampMillis()
        val updated = existing.copy(
            updateDate = now,
            startDate = startDate,
            endDate = endDate
        )
        // copy() only carries constructor properties; the rest is taken over by hand
        updated.ID = existing.ID
        updated.userID = existing.userID
        updated.createDate = existing.createDate
        updated.name = existing.name
        updated.wardrobeID = existing.wardrobeID
        // Normalization must see the new dates, so the edited copy replaces its stored version in
        // the item's list.
        val merged = itemLongWearPeriodDao.getByItemID(existing.itemID).map { period ->
            if (period.ID == periodID) updated else period
        }
        replaceWithNormalizedPeriods(existing.itemID, merged, now)
    }
}
