/*
 * Takes an item out of trash and makes its wear logs visible again.
 */
package com.torlenor.wardrobe.data.repository

internal suspend fun ItemRepository.restoreItemTransaction(itemID: Long) {
    itemDao.restoreItem(itemID)
    wearLogDao.markVisibleByItemID(itemID)
}
