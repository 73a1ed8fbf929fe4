package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

/**
 * The false flag is passed unchanged; tags resolve against the item's wardrobe.
 */
internal suspend fun ItemDataConverter.itemTagsDisplayAsync(item: ItemModel): ItemDataConverter.ItemTagsDisplayContent {
    return convertItemTagsToDisplay(item.tags, item.wardrobeID, false)
}
