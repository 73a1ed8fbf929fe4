/*
 * Changes the status of a batch of items inside one Room transaction, then returns how many were
 * updated. During the transaction it collects the wardrobe and dates for each item whose calendar
 * covers may need cleanup, and it runs that cleanup only after the commit.
 */
package com.torlenor.wardrobe.data.repository

import androidx.room.withTransaction
import com.torlenor.wardrobe.constants.enums.ItemStatus
import kotlin.jvm.internal.Ref

internal suspend fun ItemRepository.batchUpdateItemStatusBlock(
    itemIds: Collection<Long>,
    newStatus: ItemStatus,
    archiveWhenSold: Boolean,
    restoreWhenLeavingSoldArchive: Boolean
): Int {
    // An empty id collection returns 0 without opening a transaction.
    if (itemIds.isEmpty()) return 0
    val targetItemsForCalendarCleanup = mutableListOf<ItemRepository.StatusCleanupTarget>()
    // The transaction block writes its count into this mutable holder so it can be read after the
    // block returns.
    val updatedCount = Ref.IntRef()
    database.withTransaction {
        batchUpdateItemStatusInTransaction(
            itemIds = itemIds,
            newStatus = newStatus,
            archiveWhenSold = archiveWhenSold,
            restoreWhenLeavingSoldArchive = restoreWhenLeavingSoldArchive,
            cleanupTargets = targetItemsForCalendarCleanup,
            updatedCount = updatedCount
        )
    }
    // Calendar covers are cleaned up only after the transaction has finished.
    targetItemsForCalendarCleanup.forEach { target ->
        cleanupInvalidCalendarCoversForDates(target.wardrobeId, target.dates)
    }
    return updatedCount.element
}
