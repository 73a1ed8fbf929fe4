/*
 * Combines batch attribute edits and a status change for many items in one Room transaction. The
 * entry point rejects a status inside the attribute updates, treats an update with no changes as
 * absent, and returns 0 when nothing is left to do. The private helper loads the items once and
 * writes the attribute changes as a batch. It then runs the status change item by item, and
 * afterwards cleans calendar covers for every target that step collected.
 */
package com.torlenor.wardrobe.data.repository

import androidx.room.withTransaction
import com.torlenor.wardrobe.constants.enums.ItemStatus
import com.torlenor.wardrobe.data.model.BatchItemAttributeUpdates

internal suspend fun ItemRepository.batchUpdateItemAttributesAndStatusBlock(
    itemIds: Collection<Long>,
    attributeUpdates: BatchItemAttributeUpdates?,
    newStatus: ItemStatus?,
    archiveWhenSold: Boolean,
    restoreWhenLeavingSoldArchive: Boolean
): Int {
    // Status must arrive through newStatus so that it goes through applyItemStatusChange and the
    // calendar cleanup below.
    require(attributeUpdates?.status == null) { "Use newStatus for item status updates" }
    // For example, updates with no attribute changes and a null newStatus return 0 on the next
    // line.
    val effectiveAttributeUpdates = attributeUpdates?.takeIf { it.hasAttributeChanges }
    if (itemIds.isEmpty() || (effectiveAttributeUpdates == null && newStatus == null)) {
        return 0
    }

    // The list is created outside the transaction and filled inside it by applyItemStatusChange.
    val cleanupTargets = mutableListOf<ItemRepository.StatusCleanupTarget>()
    return database.withTransaction {
        batchUpdateItemAttributesAndStatusInTransaction(
            itemIds = itemIds,
            updatesToApply = effectiveAttributeUpdates,
            newStatus = newStatus,
            cleanupTargets = cleanupTargets,
            archiveWhenSold = archiveWhenSold,
            restoreWhenLeavingSoldArchive = restoreWhenLeavingSoldArchive
        )
    }
}

private suspend fun ItemRepository.batchUpdateItemAttributesAndStatusInTransaction(
    itemIds: Collection<Long>,
    updatesToApply: BatchItemAttributeUpdates?,
    newStatus: ItemStatus?,
    cleanupTargets: MutableList<ItemRepository.StatusCleanupTarget>,
    archiveWhenSold: Boolean,
    restoreWhenLeavingSoldArchive: Boolean
): Int {
    val existingItems = loadExistingItems(itemIds)

    if (updatesToApply != null) {
        val updatedItems = existingItems.map { applyBatchAttributeUpdates(it, updatesToApply) }
        if (updatedItems.isNotEmpty()) {
            itemDao.updateBatch(updatedItems)
        }
    }

    if (newStatus != null) {
        // The status step receives the items as loaded before the attribute batch, not the updated
        // copies written above.
        existingItems.forEach { existingItem ->
            applyItemStatusChange(
                existingItem,
                newStatus,
                archiveWhenSold,
                restoreWhenLeavingSoldArchive,
                cleanupTargets
            )
        }
    }

    // Status changes collect the calendar dates whose covers may now be invalid.
    cleanupTargets.forEach { target ->
        cleanupInvalidCalendarCoversForDates(target.wardrobeId, target.dates)
    }
    // The count is the number of loaded items, whether attributes, status or both were applied.
    return existingItems.size
}
