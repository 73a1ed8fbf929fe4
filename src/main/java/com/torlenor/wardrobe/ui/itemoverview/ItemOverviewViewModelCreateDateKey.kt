/*
 * Maps an item to its createDate so it can serve as a sort or grouping key.
 */
package com.torlenor.wardrobe.ui.itemoverview

import com.torlenor.wardrobe.data.model.ItemModel

internal object ItemOverviewViewModelCreateDateKey : (ItemModel) -> Comparable<*> {
    override fun invoke(item: ItemModel): Comparable<*> = item.createDate
}
