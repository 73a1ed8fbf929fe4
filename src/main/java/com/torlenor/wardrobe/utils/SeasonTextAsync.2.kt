package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

class SeasonTextAsync(
    private val converter: ItemDataConverter,
    private val item: ItemModel
) {
    /**
     * Both the season value and season_int are passed; the converter decides how they combine.
     */
    suspend operator fun invoke(): String =
        converter.convertSeasonToText(item.season, item.season_int)
}
