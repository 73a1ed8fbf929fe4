/*
 * Updates the item through itemDao, then sets the shared flag; if the update throws, the flag
 * stays false.
 */
package com.torlenor.wardrobe.ui.itemimagemanager

import com.torlenor.wardrobe.data.model.ItemModel
import kotlin.jvm.internal.Ref

/** Persists一个有效图片变更并记录数据库已提交。 */
internal suspend fun ItemImageManagerFragment.updateItemAndMarkSaved(updated: ItemModel, databaseUpdated: Ref.BooleanRef) {
    itemDao.update(updated)
    databaseUpdated.element = true
}
