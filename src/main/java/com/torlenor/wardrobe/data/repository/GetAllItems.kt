/*
 * Turns a sort key into a list of the wardrobe's items. Average-price and wear-count keys load
 * resolved active items and sort them in memory. Match-count keys use the DAO's order. Any other
 * key is passed straight to the DAO as the sort argument.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.toItemModel

internal suspend fun ItemRepository.getAllItems(sortType: String, wardrobeId: Long): List<ItemModel> = when (sortType) {
    "AVG_PRICE_DESC" -> getActiveItemsWithResolvedWearStats(wardrobeId).sortedByDescending { it.avgPrice }
    "AVG_PRICE_ASC" -> getActiveItemsWithResolvedWearStats(wardrobeId).sortedBy { it.avgPrice }
    "MATCH_COUNT_DESC" -> itemDao.getItemsWithMatchCount(wardrobeId).map { it.toItemModel() }
    "MATCH_COUNT_ASC" -> itemDao.getItemsWithMatchCount(wardrobeId).map { it.toItemModel() }.reversed()
    "WEAR_COUNT_DESC" -> getActiveItemsWithResolvedWearStats(wardrobeId).sortedByDescending { it.wearCount }
    "WEAR_COUNT_ASC" -> getActiveItemsWithResolvedWearStats(wardrobeId).sortedBy { it.wearCount }
    else -> itemDao.getItemsWithSort(wardrobeId, sortType)
}
