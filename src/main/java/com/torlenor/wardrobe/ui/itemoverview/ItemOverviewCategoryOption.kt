/*
 * Pairs a selectable category or sub-category id with its display name.
 */
package com.torlenor.wardrobe.ui.itemoverview

data class ItemOverviewCategoryOption(
    val id: Long,
    val name: String
)
