package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

class PriceTextAsync(
    private val converter: ItemDataConverter,
    private val item: ItemModel
) {
    /**
     * Formatting is delegated entirely to the converter; this class adds no rounding or currency
     * handling.
     */
    suspend operator fun invoke(): String = converter.formatPriceText(item.price)
}
