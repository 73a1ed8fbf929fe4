/*
 * Fetches the wardrobe's items together with their match counts from the item repository, which it
 * reaches through the view model on every load.
 */
package com.torlenor.wardrobe.ui.wardrobe

import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.repository.DataResult

internal class EnrichMatchLoader(
    private val model: WardrobeViewModel,
    private val wardrobeId: Long,
) {
    suspend fun load(): DataResult<List<ItemModel>> {
        return model.itemRepository.getItemsWithMatchCount(wardrobeId)
    }
}
