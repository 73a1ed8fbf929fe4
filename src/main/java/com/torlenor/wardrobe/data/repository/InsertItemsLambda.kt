/*
 * Prepares all items, inserts them in one batch, and throws unless the DAO returns one positive ID
 * per item.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel

internal suspend fun ItemRepository.insertItemsLambda(items: List<ItemModel>): List<Long> {
    prepareItemsForInsert(items)
    val ids = itemDao.insertBatch(items)
    require(ids.size == items.size && ids.all { it > 0L }) {
        "数据库返回的批量新建单品 ID 无效"
    }
    return ids
}
