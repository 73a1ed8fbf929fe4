/*
 * Lists an item's wear dates; IDs of zero or below return empty without a lookup.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

suspend fun ItemDataConverter.wearDatesAsync(item: ItemModel): List<String> {
    if (item.ID <= 0) return emptyList()
    return getWearDates(item.ID)
}
