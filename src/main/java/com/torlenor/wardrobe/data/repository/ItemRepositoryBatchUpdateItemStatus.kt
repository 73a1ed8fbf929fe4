/*
 * Applies one status change to every loaded item and appends cleanup targets to the caller's list.
 * It counts items through a shared IntRef. It opens no transaction and runs no calendar cleanup
 * itself.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.constants.enums.ItemStatus
import kotlin.jvm.internal.Ref

internal suspend fun ItemRepository.batchUpdateItemStatusInTransaction(
    itemIds: Collection<Long>,
    newStatus: ItemStatus,
    archiveWhenSold: Boolean,
    restoreWhenLeavingSoldArchive: Boolean,
    cleanupTargets: MutableList<ItemRepository.StatusCleanupTarget>,
    updatedCount: Ref.IntRef
) {
    loadExistingItems(itemIds).forEach { existingItem ->
        applyItemStatusChange(
            existingItem,
            newStatus,
            archiveWhenSold,
            restoreWhenLeavingSoldArchive,
            cleanupTargets
        )
        // The counter rises once per loaded item, whatever applyItemStatusChange did. For example,
        // three loaded items add 3.
        updatedCount.element++
    }
}
