package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

/**
 * Category text depends on both class and subclass IDs, passed together.
 */
internal suspend fun ItemDataConverter.categoryAsync(item: ItemModel): String {
    return convertCategoryToText(item.classID, item.subClassID)
}
