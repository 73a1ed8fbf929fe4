/*
 * Turns an item's two season fields into display text through the converter.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

suspend fun ItemDataConverter.seasonTextAsync(item: ItemModel): String {
    return convertSeasonToText(item.season, item.season_int)
}
