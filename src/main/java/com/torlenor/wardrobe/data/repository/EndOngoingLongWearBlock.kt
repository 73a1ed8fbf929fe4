/*
 * Checks the item ID and the end date, then ends the item's ongoing long-wear period inside one
 * database transaction.
 */
package com.torlenor.wardrobe.data.repository

import androidx.room.withTransaction

class EndOngoingLongWearBlock(
    private val itemID: Long,
    private val date: String,
    private val repository: ItemLongWearRepository,
) {
    suspend operator fun invoke() {
        if (itemID <= 0L) throw IllegalArgumentException("请先保存单品后再结束佩戴")
        // Passing the date as both start and end validates just this one date.
        if (!ItemLongWearRepository.isValidPeriodDateRange(date, date)) {
            throw IllegalArgumentException("日期格式无效或不能晚于今天")
        }
        repository.database.withTransaction { EndOngoingLongWearTransaction(repository, itemID, date)() }
    }
}
