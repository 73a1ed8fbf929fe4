/*
 * Returns a wardrobe's items for one brand when brandID is positive. When brandID is zero or
 * negative, it returns the active items whose brand matches none of that wardrobe's existing
 * brands.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel

/**
 * 根据品牌ID获取衣物列表（含品牌分组/未分组）
 */
internal suspend fun ItemRepository.getItemsByBrand(brandID: Long, wardrobeID: Long): List<ItemModel> {
    if (brandID > 0) {
        // 查特定品牌下的衣物
        return itemDao.getItemsByBrand(wardrobeID, brandID)
    }

    // 查未分组的衣物（品牌ID不在现有品牌中）
    val allBrands = itemBrandDao.getByWardrobeID(wardrobeID)
    val existingBrandIDs = allBrands.map { it.ID }.toSet()

    val allItems = itemDao.getByWardrobeID(wardrobeID)
    // Only this ungrouped path drops trash and memory items here; the positive-ID path returns the
    // DAO result as it is.
    return allItems.filter { !it.trash && !it.memory && it.brand !in existingBrandIDs }
}
