/*
 * Deletes a color inside one transaction, first rewriting the color list of every item in its
 * wardrobe, hidden items included. Each list goes through ColorIdListTransformer.replace, and only
 * the items whose result differs are written back in one batch. The color row is deleted last.
 */
package com.torlenor.wardrobe.data.repository

import androidx.room.withTransaction
import com.torlenor.wardrobe.utils.color.ColorIdListTransformer

/**
 * 删除颜色（可选替换）
 *
 * @param colorId 颜色 ID
 * @param replacementColorId 替换颜色 ID（0 表示直接删除，不替换）
 */
internal suspend fun OptionsRepository.deleteColorWithReplacement(
    colorId: Long,
    replacementColorId: Long
) {
    require(colorId > 0) { "颜色 ID 必须大于 0" }
    require(replacementColorId >= 0) { "替换颜色 ID 不能小于 0" }
    require(colorId != replacementColorId) { "不能使用原颜色替换自身" }

    // The lookups, the item updates and the delete share one transaction, so any exception thrown
    // here leaves the items and the color unchanged.
    database.withTransaction {
        val color = colorDao.getById(colorId)
            ?: throw IllegalArgumentException("颜色不存在: $colorId")

        if (replacementColorId > 0) {
            val replacement = colorDao.getById(replacementColorId)
                ?: throw IllegalArgumentException("替换颜色不存在: $replacementColorId")
            require(replacement.wardrobeID == color.wardrobeID) { "替换颜色必须属于同一衣橱" }
        }

        val items = itemDao.getAllByWardrobeIDIncludingHidden(color.wardrobeID)
        // 只保留颜色列表确实发生变化的物品
        val updatedItems = items.mapNotNull { item ->
            val replaced = ColorIdListTransformer.replace(item.color, colorId, replacementColorId)
            // Skipping unchanged lists keeps untouched items out of updateBatch, and the batch
            // call is skipped when nothing changed.
            if (replaced == item.color) {
                null
            } else {
                item.color = replaced
                item
            }
        }

        if (updatedItems.isNotEmpty()) {
            itemDao.updateBatch(updatedItems)
        }

        colorDao.delete(color)
    }
}
