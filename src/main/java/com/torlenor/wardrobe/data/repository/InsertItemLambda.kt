/*
 * Prepares a single item, inserts it, and throws unless the DAO returns a positive row ID.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel

internal suspend fun ItemRepository.insertItemLambda(item: ItemModel): Long {
    prepareItemsForInsert(listOf(item))
    val itemId = itemDao.insert(item)
    require(itemId > 0L) {
        "数据库返回的新建单品 ID 无效"
    }
    return itemId
}
