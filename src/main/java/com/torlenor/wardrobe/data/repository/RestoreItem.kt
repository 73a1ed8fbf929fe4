package com.torlenor.wardrobe.data.repository

/**
 * Mirrors moveToTrash: restoring the item makes its hidden wear logs visible again.
 */
suspend fun ItemRepository.restoreItem(itemID: Long) {
    itemDao.restoreItem(itemID)
    wearLogDao.markVisibleByItemID(itemID)
}
