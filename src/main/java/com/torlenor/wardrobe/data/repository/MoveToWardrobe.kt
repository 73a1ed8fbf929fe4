/*
 * Moves an item to another wardrobe, then gives its long-wear periods the new wardrobe ID and the
 * current time.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.utils.TimeUtils

internal suspend fun ItemRepository.moveToWardrobeTransaction(itemID: Long, newWardrobeID: Long) {
    itemDao.moveToWardrobe(itemID, newWardrobeID)
    itemLongWearPeriodDao.updateWardrobeIDForItem(itemID, newWardrobeID, TimeUtils.currentTimestampMillis)
}
