package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.ItemRecentStats

// Items with recent stats come first, newest recent value first; the rest fall back to wear count, highest first.
internal class ItemRepositorySmartSortComparator(
    private val recentMap: Map<Long, ItemRecentStats>
) : Function2<ItemModel, ItemModel, Int> {
    override fun invoke(left: ItemModel, right: ItemModel): Int {
        val leftRecent = recentMap[left.ID]?.recent
        val rightRecent = recentMap[right.ID]?.recent
        return when {
            // Reversed order puts the larger recent value first.
            leftRecent != null && rightRecent != null -> rightRecent.compareTo(leftRecent)
            // Any item with recent stats ranks before one without.
            leftRecent != null && rightRecent == null -> -1
            leftRecent == null && rightRecent != null -> 1
            else -> right.wearCount.compareTo(left.wearCount)
        }
    }
}
