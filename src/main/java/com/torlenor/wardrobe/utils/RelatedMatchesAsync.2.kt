package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel

class RelatedMatchesAsync(
    private val item: ItemModel,
    private val converter: ItemDataConverter
) {
    /**
     * Items with an ID of zero or below have no stored matches, so an empty list is returned
     * without a query.
     */
    suspend operator fun invoke(): List<MatchItemModel> =
        if (item.ID <= 0) emptyList()
        else converter.getRelatedMatches(item.ID, item.wardrobeID)
}
