/*
 * Normalizes every item's purchase date first, then writes the whole list in one batch update.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.utils.normalizePurchaseDate

internal suspend fun ItemRepository.updateItemsBlock(items: List<ItemModel>) {
    items.forEach { it.normalizePurchaseDate() }
    itemDao.updateBatch(items)
}
