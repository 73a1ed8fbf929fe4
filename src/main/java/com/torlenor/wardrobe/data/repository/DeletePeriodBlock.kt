/*
 * Validates the period ID, then deletes that period and renormalizes the item's remaining periods
 * inside one database transaction.
 */
package com.torlenor.wardrobe.data.repository

import androidx.room.withTransaction

class DeletePeriodBlock(private val periodID: Long, private val repository: ItemLongWearRepository) {
    suspend operator fun invoke() {
        if (periodID <= 0L) throw IllegalArgumentException("佩戴记录不存在")
        repository.database.withTransaction { DeletePeriodTransaction(repository, periodID)() }
    }
}
