/*
 * Returns a wardrobe's non-trash, non-memory items whose location is one of the given IDs.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel

/**
 * 根据存放地点ID批量获取衣物
 */
internal suspend fun ItemRepository.getItemsByLocations(locationIDs: Set<Long>, wardrobeID: Long): List<ItemModel> {
    // An empty set returns at once, without querying the DAO.
    if (locationIDs.isEmpty()) return emptyList()

    return itemDao.getByWardrobeID(wardrobeID).filter { item ->
        !item.trash && !item.memory && item.location in locationIDs
    }
}
