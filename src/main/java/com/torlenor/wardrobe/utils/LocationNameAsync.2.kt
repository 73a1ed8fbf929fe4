package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

class LocationNameAsync(
    private val converter: ItemDataConverter,
    private val item: ItemModel
) {
    /**
     * Location names are resolved within the item's wardrobe through the converter's cached
     * lookup.
     */
    suspend operator fun invoke(): String =
        converter.getLocationNameWithCache(item.location, item.wardrobeID)
}
