/*
 * Fetches a map from Long keys to size system key strings for one wardrobe, using the view model's
 * metadata repository.
 */
package com.torlenor.wardrobe.ui.wardrobe

import com.torlenor.wardrobe.data.repository.DataResult

internal class EnrichSizeSystemKeyLoader(
    private val model: WardrobeViewModel,
    private val wardrobeId: Long,
) {
    suspend fun load(): DataResult<Map<Long, String>> {
        return model.metadataRepository.getAvailableSizeSystemKeys(wardrobeId)
    }
}
