/*
 * Turns a price range id into its definition and picks one of three DAO queries for a wardrobe.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.PriceRangeDefinitions

suspend fun ItemRepository.itemsByPriceRange(rangeId: Int, wardrobeId: Long): List<ItemModel> {
    // An unknown id throws instead of returning an empty list.
    val defs = PriceRangeDefinitions.fromId(rangeId) ?: throw IllegalArgumentException("Invalid price range id: $rangeId")
    if (defs.noPrice) return itemDao.getItemsWithNoPrice(wardrobeId)
    val max = defs.maxExclusive
    // A missing lower bound becomes 0. For example, a range with only a max of 50 queries from 0
    // up to 50.
    val min = defs.minInclusive ?: 0f
    // With no upper bound, only the lower bound is sent to the at-least query.
    return if (max != null) itemDao.getItemsByPriceRangeInclusiveLower(wardrobeId, min, max) else itemDao.getItemsByPriceAtLeast(wardrobeId, min)
}
