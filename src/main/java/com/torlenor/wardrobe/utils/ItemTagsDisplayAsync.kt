package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

/**
 * Tags resolve from the preloaded caches against the item's wardrobe.
 */
internal suspend fun ItemDataConverter.itemTagsDisplayAsync(item: ItemModel): ItemDataConverter.ItemTagsDisplayContent {
    return convertItemTagsToDisplay(item.tags, item.wardrobeID, true)
}
