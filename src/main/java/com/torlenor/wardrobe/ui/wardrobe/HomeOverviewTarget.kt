/*
 * Immutable target with optional category and subcategory id, name and system key, all defaulting
 * to null.
 */
package com.torlenor.wardrobe.ui.wardrobe

data class HomeOverviewTarget(
    val categoryId: Long? = null,
    val categoryName: String? = null,
    val categorySystemKey: String? = null,
    val subCategoryId: Long? = null,
    val subCategoryName: String? = null,
    val subCategorySystemKey: String? = null
)
