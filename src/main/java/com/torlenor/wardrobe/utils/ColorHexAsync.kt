/*
 * Resolves an item's color field to a hex string through safeConvertToColorHex.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

internal suspend fun ItemDataConverter.colorHexAsync(item: ItemModel): String {
    return safeConvertToColorHex(item.color)
}
