/*
 * Saves each item's globalOrder with one DAO call per item, in list order.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel

suspend fun ItemRepository.updateItemsGlobalOrder(items: List<ItemModel>) {
    // 遍历列表逐项更新 globalOrder
    items.forEach { item ->
        itemDao.updateGlobalOrder(item.ID, item.globalOrder)
    }
}
