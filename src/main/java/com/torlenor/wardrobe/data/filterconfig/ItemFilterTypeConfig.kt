/*
 * One filter section's settings. ItemFilterCriteriaCleaner uses filterType and groupId to choose
 * which selection to clear.
 */
package com.torlenor.wardrobe.data.filterconfig

import com.torlenor.wardrobe.data.model.FilterSectionType

data class ItemFilterTypeConfig(
    val key: String,
    val title: String,
    val order: Int,
    val hidden: Boolean,
    val filterType: FilterSectionType,
    val groupId: Long?
)
