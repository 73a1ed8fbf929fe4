/*
 * Converts a stored item into display data by running the shared conversion body inside a
 * coroutineScope.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemDisplayData
import com.torlenor.wardrobe.data.model.ItemModel

import kotlinx.coroutines.coroutineScope

/**
 * 将数据库ItemModel转换为UI显示用的ItemDisplayData
 */
suspend fun ItemDataConverter.convertToDisplayData(item: ItemModel): ItemDisplayData = coroutineScope {
    // coroutineScope returns only after any coroutines started in its scope finish.
    convertToDisplayDataBody(item)
}
