/*
 * Bundles the active category scope with the category and sub-category choices offered for
 * selection.
 */
package com.torlenor.wardrobe.ui.itemoverview

data class ItemOverviewCategoryUiState(
    val scope: ItemOverviewCategoryScope = ItemOverviewCategoryScope(),
    val categoryOptions: List<ItemOverviewCategoryOption> = emptyList(),
    val subCategoryOptions: List<ItemOverviewCategoryOption> = emptyList()
)
