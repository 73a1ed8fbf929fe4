package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

class PurchaseDateAsync(
    private val converter: ItemDataConverter,
    private val item: ItemModel
) {
    /**
     * The date is passed to the converter as the item's purchase time in milliseconds.
     */
    suspend operator fun invoke(): String =
        converter.formatDate(item.purchaseDateMillis())
}
