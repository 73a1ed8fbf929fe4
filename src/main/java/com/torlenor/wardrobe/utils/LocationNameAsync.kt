/*
 * Looks up an item's location name, scoped by its wardrobeID, through getLocationNameWithCache.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

internal suspend fun ItemDataConverter.locationNameAsync(item: ItemModel): String {
    return getLocationNameWithCache(item.location, item.wardrobeID)
}
