/*
 * Writes the item through the fragment's itemDao, and sets the flag only after the update returns
 * without throwing.
 */
package com.torlenor.wardrobe.ui.itemimagemanager

import com.torlenor.wardrobe.data.model.ItemModel
import kotlin.jvm.internal.Ref

/**
 * 更新物品记录，成功后标记数据库已更新。
 */
internal suspend fun ItemImageManagerFragment.updateItemAndMarkDatabaseUpdated(
    updatedItem: ItemModel,
    databaseUpdated: Ref.BooleanRef
) {
    itemDao.update(updatedItem)
    databaseUpdated.element = true
}
