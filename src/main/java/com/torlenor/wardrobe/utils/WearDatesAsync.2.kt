package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

class WearDatesAsync(
    private val item: ItemModel,
    private val converter: ItemDataConverter
) {
    /**
     * Items with an ID of zero or below return no wear dates and skip the converter call.
     */
    suspend operator fun invoke(): List<String> =
        if (item.ID <= 0) emptyList()
        else converter.getWearDates(item.ID)
}
