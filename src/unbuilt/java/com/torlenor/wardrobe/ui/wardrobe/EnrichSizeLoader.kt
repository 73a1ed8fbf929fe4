/*
 * Fetches one wardrobe's available sizes from the metadata repository, grouped under String type
 * keys, each holding a list of Long and String pairs.
 */
package com.torlenor.wardrobe.ui.wardrobe

import com.torlenor.wardrobe.data.repository.DataResult

internal class EnrichSizeLoader(
    private val model: WardrobeViewModel,
    private val wardrobeId: Long,
) {
    suspend fun load(): DataResult<Map<String, List<Pair<Long, String>>>> {
        return model.metadataRepository.getAvailableSizesByType(wardrobeId)
    }
}
