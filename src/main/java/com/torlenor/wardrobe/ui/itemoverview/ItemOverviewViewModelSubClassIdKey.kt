/*
 * Maps an item to its subClassID so it can serve as a sort or grouping key.
 */
package com.torlenor.wardrobe.ui.itemoverview

import com.torlenor.wardrobe.data.model.ItemModel

internal object ItemOverviewViewModelSubClassIdKey : (ItemModel) -> Comparable<*> {
    override fun invoke(item: ItemModel): Comparable<*> = item.subClassID
}
