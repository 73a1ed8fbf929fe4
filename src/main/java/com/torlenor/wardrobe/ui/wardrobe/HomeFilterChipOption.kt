/*
 * Immutable option holding an id and label, with optional parent-category details and system key.
 */
package com.torlenor.wardrobe.ui.wardrobe

data class HomeFilterChipOption(
    val id: Long,
    val label: String,
    val parentCategoryId: Long? = null,
    val parentCategoryLabel: String? = null,
    val parentCategorySystemKey: String? = null,
    val systemKey: String? = null
)
