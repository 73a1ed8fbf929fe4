/*
 * Formats an item's price field into display text through formatPriceText.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

internal suspend fun ItemDataConverter.priceTextAsync(item: ItemModel): String {
    return formatPriceText(item.price)
}
