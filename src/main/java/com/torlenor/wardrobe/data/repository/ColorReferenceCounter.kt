/*
 * Counts the items that reference a color ID in that color's wardrobe, hidden items included, as
 * an extension that uses OptionsRepository's colorDao and itemDao.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.utils.color.ColorIdListTransformer

/** 统计指定颜色 ID 在其所属衣柜中的物品数量（内部辅助） */
internal suspend fun OptionsRepository.countColorReferences(colorId: Long): Int {
    // Zero or negative IDs throw IllegalArgumentException before any DAO call. An unknown ID also
    // throws instead of returning 0.
    require(colorId > 0) { "颜色 ID 必须大于 0" }
    // 1. 获取颜色对象以获取 wardrobeID
    val colorModel = colorDao.getById(colorId)
        ?: throw IllegalArgumentException("颜色不存在: $colorId")

    // 2. 一次性获取该衣柜所有物品（含隐藏物品）
    val items = itemDao.getAllByWardrobeIDIncludingHidden(colorModel.wardrobeID)

    // 3. 在内存中统计包含该颜色 ID 的物品数量
    return items.count {
        // Each item's color field is tested with ColorIdListTransformer.contains.
        ColorIdListTransformer.contains(it.color, colorId)
    }
}
