/*
 * Checks the item ID and start date, then starts wearing inside one transaction, returning the
 * open period's ID or 0.
 */
package com.torlenor.wardrobe.data.repository

import androidx.room.withTransaction

internal suspend fun ItemLongWearRepository.startLongWearBlock(
    itemID: Long, date: String
): Long {
    require(itemID > 0) { "请先保存单品后再开始佩戴" }
    validateDateRange(date, "")
    return database.withTransaction {
        startLongWearTransaction(itemID, date)
    }
}
