package com.torlenor.wardrobe.data.repository

import androidx.room.withTransaction
import com.torlenor.wardrobe.constants.enums.ItemStatus

internal suspend fun ItemRepository.batchUpdateItemStatus(
    itemIds: Collection<Long>,
    newStatus: ItemStatus,
    archiveWhenSold: Boolean,
    restoreWhenLeavingSoldArchive: Boolean
): Int {
    // An empty id set returns 0 without opening a transaction.
    if (itemIds.isEmpty()) return 0
    // Filled inside the transaction and consumed only after it commits.
    val targetItemsForCalendarCleanup = mutableListOf<ItemRepository.StatusCleanupTarget>()
    var updatedCount = 0
    database.withTransaction {
        updatedCount = batchUpdateItemStatusTransaction(
            itemIds = itemIds,
            newStatus = newStatus,
            archiveWhenSold = archiveWhenSold,
            restoreWhenLeavingSoldArchive = restoreWhenLeavingSoldArchive,
            targetItemsForCalendarCleanup = targetItemsForCalendarCleanup,
            updatedCount = updatedCount
        )
    }
    // Calendar covers are cleaned up only after the transaction has finished.
    targetItemsForCalendarCleanup.forEach { target ->
        cleanupInvalidCalendarCoversForDates(target.wardrobeId, target.dates)
    }
    // Counts what the transaction reported, whether or not calendar cleanup runs afterwards.
    return updatedCount
}
