/*
 * Fetches an item's related matches through the converter, scoped by its ID and wardrobe.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel

suspend fun ItemDataConverter.relatedMatchesAsync(item: ItemModel): List<MatchItemModel> {
    // IDs of zero or below yield no matches without a lookup.
    if (item.ID <= 0) return emptyList()
    return getRelatedMatches(item.ID, item.wardrobeID)
}
