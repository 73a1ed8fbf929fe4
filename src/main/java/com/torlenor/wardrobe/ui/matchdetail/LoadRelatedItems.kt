/*
 * Fetches related items one ID at a time through the item DAO.
 */
package com.torlenor.wardrobe.ui.matchdetail

import com.torlenor.wardrobe.data.model.ItemModel

/**
 * 加载关联的衣橱项信息
 */
private suspend fun MatchDetailFragment.loadRelatedItems(relatedItemIds: List<Long>): List<ItemModel> {
    val items = mutableListOf<ItemModel>()

    for (itemId in relatedItemIds) {
        // Missing IDs are skipped, so the result keeps input order but may be shorter, and
        // repeated IDs give repeated items.
        itemDao.getItemById(itemId)?.let { item ->
            items.add(item)
        }
    }

    return items
}
