/*
 * Moves an item to memory, then marks its wear logs visible.
 */
package com.torlenor.wardrobe.data.repository

internal suspend fun ItemRepository.moveToMemoryLambda(itemId: Long) {
    itemDao.moveToMemory(itemId)
    wearLogDao.markVisibleByItemID(itemId)
}
