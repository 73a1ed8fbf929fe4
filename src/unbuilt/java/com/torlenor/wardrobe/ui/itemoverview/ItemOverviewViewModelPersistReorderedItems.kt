package com.torlenor.wardrobe.ui.itemoverview

import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.utils.Logger

/**
 * Applies the reordered list optimistically to the UI state, then persists the new
 * global order when a current wardrobe is available.
 */
internal suspend fun ItemOverviewViewModel.persistReorderedItems(reorderedItems: List<ItemModel>) {
    val originalGlobalOrders = reorderedItems.map { it.globalOrder }.sorted()
    // Each item's new order is its position in the list, so for three items the order runs 0, 1,
    // 2.
    val itemsWithUpdatedOrder = reorderedItems.mapIndexed { index, item ->
        item.copy(index).apply {
            // Every property is copied back onto the new instance, so only the order passed to
            // copy differs from the source item.
            ID = item.ID
            userID = item.userID
            createDate = item.createDate
            name = item.name
            wardrobeID = item.wardrobeID
            wearCount = item.wearCount
            avgPrice = item.avgPrice
            longWearDays = item.longWearDays
            relatedMatchCount = item.relatedMatchCount
            className = item.className
            subclassName = item.subclassName
            brandName = item.brandName
            locationName = item.locationName
            recent = item.recent
            colorHexs = item.colorHexs
        }
    }
    // Keep the live UI in sync with the persisted order immediately.
    _items.value = itemsWithUpdatedOrder
    // The original snapshot takes the new order too, so later resets start from it.
    _originalItems = itemsWithUpdatedOrder.toMutableList()

    // Only persist the order when a current wardrobe could be resolved.
    val currentWardrobe =
        when (val wardrobeResult = wardrobeManager.getCurrentWardrobe()) {
            is DataResult.Success -> wardrobeResult.data
            is DataResult.Error -> null
            // Loading counts as no wardrobe, so the order is not persisted.
            DataResult.Loading -> null
        }
    if (currentWardrobe == null) {
        Logger.e(
            "ItemOverviewViewModel",
            "Failed to get current wardrobe or it's null, cannot persist reordered items.",
        )
        return
    }

    // Runs only after a current wardrobe resolved; the wardrobe itself is not passed on.
    itemRepository.updateItemsGlobalOrder(itemsWithUpdatedOrder)
}
