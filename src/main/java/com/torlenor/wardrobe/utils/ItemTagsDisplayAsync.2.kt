package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

class ItemTagsDisplayAsync(
    private val converter: ItemDataConverter,
    private val item: ItemModel
) {
    /**
     * Passes the item's wardrobeID with the tags, so the display text is resolved per wardrobe.
     */
    suspend operator fun invoke() =
        converter.convertItemTagsToDisplay(item.tags, item.wardrobeID, true)
}
