/*
 * Returns one wardrobe's items whose trash and memory flags are both false and whose normalized
 * rating equals the normalized requested one.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.utils.RatingUtils

suspend fun ItemRepository.itemsByRating(rating: Int, wardrobeId: Long): List<ItemModel> {
    val target = RatingUtils.normalize(rating)
    val base = itemDao.getByWardrobeID(wardrobeId).filter { !it.trash && !it.memory }
    // Both sides are normalized, so raw ratings that normalize alike match.
    return base.filter { RatingUtils.normalize(it.rating) == target }
}
