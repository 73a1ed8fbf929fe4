/*
 * Filters a wardrobe's active (non-trash, non-memory) items by a colour ID passed as text. Each
 * item's colour field is parsed into a collection of colour IDs, which is then tested against that
 * ID.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel

internal suspend fun ItemRepository.getItemsByColor(colorID: String, wardrobeID: Long): List<ItemModel> {
    // Surrounding whitespace is trimmed first, and text that is not a number gives an empty list
    // instead of an error.
    val normalizedColorId = colorID.trim().toLongOrNull() ?: return emptyList()

    val activeItems = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
    val allColors = colorDao.getByWardrobeID(wardrobeID)
    val existingColorIDs = allColors.map { it.ID }.toSet()

    return activeItems.filter { item ->
        val itemColorIds = parseItemColorIds(item.color)
        // Zero or negative selects ungrouped items. For example, colours [8] with existing IDs {7}
        // is kept, and an item whose colour field parses to no IDs also passes.
        if (normalizedColorId <= 0) {
            // 未分组：衣物的颜色均不在现有颜色中
            itemColorIds.none { it in existingColorIDs }
        } else {
            normalizedColorId in itemColorIds
        }
    }
}
