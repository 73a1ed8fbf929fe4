/*
 * Formats an item's purchase date, read as milliseconds, through formatDate.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

internal suspend fun ItemDataConverter.purchaseDateAsync(item: ItemModel): String {
    return formatDate(item.purchaseDateMillis())
}
