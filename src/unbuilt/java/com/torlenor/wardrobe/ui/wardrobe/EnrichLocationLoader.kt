/*
 * Fetches the item locations available in one wardrobe by forwarding the constructor's id to the
 * metadata repository that the view model holds.
 */
package com.torlenor.wardrobe.ui.wardrobe

import com.torlenor.wardrobe.data.model.ItemLocationModel
import com.torlenor.wardrobe.data.repository.DataResult

internal class EnrichLocationLoader(
    private val model: WardrobeViewModel,
    private val wardrobeId: Long,
) {
    suspend fun load(): DataResult<List<ItemLocationModel>> {
        return model.metadataRepository.getAvailableLocations(wardrobeId)
    }
}
