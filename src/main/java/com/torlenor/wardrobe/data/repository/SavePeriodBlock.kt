/*
 * Checks the item ID and the date range, then adds the new period for that item inside one Room
 * transaction.
 */
package com.torlenor.wardrobe.data.repository

import androidx.room.withTransaction

internal suspend fun ItemLongWearRepository.savePeriodBlock(itemID: Long, startDate: String, endDate: String) {
    require(itemID > 0) { "请先保存单品后再添加佩戴记录" }
    validateDateRange(startDate, endDate)
    return database.withTransaction {
        savePeriodTransaction(itemID, startDate, endDate)
    }
}
