/*
 * Maps an item id to its adapter position by delegating to the grid adapter's lookup.
 */
package com.torlenor.wardrobe.ui.itemoverview

import com.torlenor.wardrobe.ui.common.adapter.ItemGridAdapter

/** Resolves item ids to adapter positions. */
private class GridPositionLookup(
    private val adapter: ItemGridAdapter,
) : (Long) -> Int {
    override fun invoke(itemId: Long): Int = adapter.findPositionByItemId(itemId)
}
