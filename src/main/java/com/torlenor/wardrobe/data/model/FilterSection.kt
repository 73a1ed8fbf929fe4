package com.torlenor.wardrobe.data.model

/**
 * A filter section and its options. Text-filter sections (price, date, temperature) have no
 * options; groupId is the tag/size type of TAG and SIZE sections; configKey names the section's
 * entry in the filter type configuration.
 */
data class FilterSection(
    val id: Int,
    val title: String,
    val type: FilterSectionType,
    val options: List<FilterOption> = emptyList(),
    val supportsTextFilter: Boolean = false,
    val filterHint: String? = null,
    val groupId: Long? = null,
    val configKey: String = "",
    var isExpanded: Boolean = false
)
