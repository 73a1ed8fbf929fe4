/*
 * Thin entry point that turns an item and its list position into display data by delegating to the
 * view model.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import com.torlenor.wardrobe.data.model.ItemDisplayData
import com.torlenor.wardrobe.data.model.ItemModel

internal suspend fun convertDisplayDataForPosition(
    model: ItemContainerViewModel,
    item: ItemModel,
    position: Int,
): ItemDisplayData {
    return model.convertItemToDisplayData(item, position)
}
