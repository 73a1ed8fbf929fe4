/*
 * Describes a category filter; a null id leaves that level unrestricted.
 */
package com.torlenor.wardrobe.ui.itemoverview

data class ItemOverviewCategoryScope(
    val categoryId: Long? = null,
    val subCategoryId: Long? = null,
    val categoryName: String? = null,
    val subCategoryName: String? = null
)
