package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel

suspend fun ItemRepository.itemsBySeason(seasonMask: Long, wardrobeId: Long): List<ItemModel> {
    // Masks 0 and 15 are matched exactly in memory; any other mask is queried through the DAO.
    if (seasonMask == 0L || seasonMask == 15L) {
        val base = itemDao.getByWardrobeID(wardrobeId).filter { !it.trash && !it.memory }
        // These two masks need the stored value to equal the mask exactly, and trashed or memory
        // items are dropped here.
        return base.filter { it.season_int.toLong() == seasonMask }
    }
    return itemDao.getItemsBySeason(wardrobeId, seasonMask)
}
