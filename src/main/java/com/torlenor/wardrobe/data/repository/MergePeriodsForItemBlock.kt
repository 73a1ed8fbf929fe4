/*
 * Checks that the item ID is positive, then rewrites that item's wear periods inside one Room
 * transaction.
 */
package com.torlenor.wardrobe.data.repository

import androidx.room.withTransaction

internal suspend fun ItemLongWearRepository.mergePeriodsForItemBlock(itemID: Long) {
    require(itemID > 0) { "单品不存在" }
    return database.withTransaction {
        mergePeriodsForItemTransaction(itemID)
    }
}
