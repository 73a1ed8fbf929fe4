/*
 * Loads an item by ID and passes it to applyItemStatusChange with the new status and both archive
 * flags, which may add entries to the caller's cleanupTargets.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.constants.enums.ItemStatus

internal suspend fun ItemRepository.updateItemStatusInTransaction(
    itemId: Long,
    newStatus: ItemStatus,
    archiveWhenSold: Boolean,
    restoreWhenLeavingSoldArchive: Boolean,
    cleanupTargets: MutableList<ItemRepository.StatusCleanupTarget>
) {
    // An unknown ID returns silently and leaves cleanupTargets untouched.
    val item = itemDao.getById(itemId) ?: return
    applyItemStatusChange(
        item = item,
        newStatus = newStatus,
        archiveWhenSold = archiveWhenSold,
        restoreWhenLeavingSoldArchive = restoreWhenLeavingSoldArchive,
        cleanupTargets = cleanupTargets
    )
}
