/*
 * Trashes an item with a timestamp and hides its wear logs.
 */
package com.torlenor.wardrobe.data.repository

internal suspend fun ItemRepository.moveToTrashTransaction(itemID: Long, trashTime: Long) {
    itemDao.moveToTrash(itemID, trashTime)
    wearLogDao.markInvisibleByItemID(itemID)
}
