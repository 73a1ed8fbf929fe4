/*
 * Normalizes the item's purchase date before saving, so the database gets the normalized value.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.utils.normalizePurchaseDate

internal suspend fun ItemRepository.updateItemBlock(item: ItemModel) {
    item.normalizePurchaseDate()
    itemDao.update(item)
}
