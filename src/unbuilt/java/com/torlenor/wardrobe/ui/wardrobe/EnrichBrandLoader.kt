/*
 * Fetches the brands available in one wardrobe by passing the stored wardrobe id to the view
 * model's metadata repository on each load call.
 */
package com.torlenor.wardrobe.ui.wardrobe

import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.data.repository.DataResult

internal class EnrichBrandLoader(
    private val model: WardrobeViewModel,
    private val wardrobeId: Long,
) {
    suspend fun load(): DataResult<List<ItemBrandModel>> {
        return model.metadataRepository.getAvailableBrands(wardrobeId)
    }
}
