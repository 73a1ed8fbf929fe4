/*
 * Inserts prepared items, with a single-item call for one item and a batch call otherwise, then
 * writes the returned IDs back onto the same objects and returns them.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.repository.getData
import com.torlenor.wardrobe.data.repository.getErrorMsg
import com.torlenor.wardrobe.data.repository.isSuccess

import kotlin.jvm.internal.Ref

internal suspend fun ItemContainerViewModel.commitCreationItems(
    preparedItems: List<ItemModel>,
    databaseCommitted: Ref.BooleanRef
): List<ItemModel> {
    val itemIds = if (preparedItems.size == 1) {
        val result = itemRepository.insertItem(preparedItems.single())
        check(result.isSuccess) {
            result.getErrorMsg().ifBlank { "保存单品到数据库失败" }
        }
        // Set straight after a successful insert and before the ID checks, so the caller knows
        // rows were written even if those checks throw.
        databaseCommitted.element = true
        listOf(checkNotNull(result.getData()) { "数据库返回的新建单品 ID 为空" })
    } else {
        val result = itemRepository.insertItems(preparedItems)
        check(result.isSuccess) {
            result.getErrorMsg().ifBlank { "批量保存单品到数据库失败" }
        }
        databaseCommitted.element = true
        checkNotNull(result.getData()) { "数据库返回的批量新建单品 ID 为空" }
    }

    // Three items need three IDs, each above zero; two IDs or any 0 throws here.
    require(itemIds.size == preparedItems.size && itemIds.all { it > 0L }) {
        "数据库返回的新建单品 ID 无效"
    }
    preparedItems.forEachIndexed { index, item ->
        item.ID = itemIds[index]
    }
    return preparedItems
}
