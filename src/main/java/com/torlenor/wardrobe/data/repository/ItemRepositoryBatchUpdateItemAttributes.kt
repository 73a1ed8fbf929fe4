/*
 * Applies one set of non-status attribute changes to many items in a single Room transaction and
 * returns how many item rows were written.
 */
package com.torlenor.wardrobe.data.repository

import androidx.room.withTransaction
import com.torlenor.wardrobe.data.model.BatchItemAttributeUpdates

internal suspend fun ItemRepository.batchUpdateItemAttributes(
    itemIds: Collection<Long>,
    updates: BatchItemAttributeUpdates
): Int {
    // Status edits are refused here, so this path only ever runs applyBatchAttributeUpdates and
    // never the status logic.
    require(updates.status == null) { "Use batchUpdateItemStatus for item status updates" }
    // An empty id list or an update with nothing set returns 0 before any transaction is opened.
    if (itemIds.isEmpty() || !updates.hasAttributeChanges) {
        return 0
    }

    return database.withTransaction {
        batchUpdateItemAttributesInTransaction(itemIds, updates)
    }
}

internal suspend fun ItemRepository.batchUpdateItemAttributesInTransaction(
    itemIds: Collection<Long>,
    updates: BatchItemAttributeUpdates
): Int {
    // The returned count is the size of this loaded list, not itemIds.size.
    val existingItems = loadExistingItems(itemIds)
    val updatedItems = existingItems.map { applyBatchAttributeUpdates(it, updates) }
    // The guard skips the DAO call when no ids were loaded.
    if (updatedItems.isNotEmpty()) {
        itemDao.updateBatch(updatedItems)
    }
    return updatedItems.size
}
