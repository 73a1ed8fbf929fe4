package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.utils.normalizePurchaseDate

/**
 * Every model is normalized before the batch write, so saved dates match single updates.
 */
suspend fun ItemRepository.updateItems(items: List<ItemModel>) {
    items.forEach { it.normalizePurchaseDate() }
    itemDao.updateBatch(items)
}
