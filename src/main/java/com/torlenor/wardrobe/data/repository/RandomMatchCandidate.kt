/*
 * Wraps one generated outfit; its key joins string-sorted item IDs with hyphens, ignoring order.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel

data class RandomMatchCandidate(
    val items: List<ItemModel>
) {
    val stableKey: String = items
        .map { it.ID.toString() }
        .sorted()
        .joinToString("-")
}
