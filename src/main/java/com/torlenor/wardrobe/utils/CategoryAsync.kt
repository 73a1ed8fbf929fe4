package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

/**
 * 异步获取类别文本
 */
suspend fun ItemDataConverter.categoryAsync(
    item: ItemModel
): String = convertCategoryToTextWithCache(
    item.classID,
    item.subClassID
)
