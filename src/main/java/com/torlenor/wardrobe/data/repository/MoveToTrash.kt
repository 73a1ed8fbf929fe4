package com.torlenor.wardrobe.data.repository

/**
 * Trashing an item also hides its wear logs, so they drop out of visible history until restored.
 */
suspend fun ItemRepository.moveToTrash(itemID: Long, trashTime: Long) {
    itemDao.moveToTrash(itemID, trashTime)
    wearLogDao.markInvisibleByItemID(itemID)
}
