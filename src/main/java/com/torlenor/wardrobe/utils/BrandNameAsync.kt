package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

/**
 * Suspends so brand lookup can run off the calling thread; returns the brand's display name.
 */
internal suspend fun ItemDataConverter.brandNameAsync(item: ItemModel): String {
    return getBrandName(item.brand)
}
