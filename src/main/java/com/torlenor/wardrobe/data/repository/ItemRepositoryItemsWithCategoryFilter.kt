/*
 * Picks between two DAO category queries based on the season mask. A mask of 0 skips season
 * filtering, and any other value adds it.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel

suspend fun ItemRepository.itemsWithCategoryFilter(
    seasonMask: Int,
    wardrobeId: Long,
    classId: Long,
    subClassId: Long
): List<ItemModel> {
    return if (seasonMask == 0) {
        itemDao.getItemsWithCategoryFilter(wardrobeId, classId, subClassId)
    } else {
        // The mask is passed on unchanged, so the DAO query decides how it matches.
        itemDao.getItemsWithCategoryFilterAndSeason(wardrobeId, classId, subClassId, seasonMask)
    }
}
