package com.torlenor.wardrobe.data.model

/**
 * One choice of a filter section. value holds a colour hex or a "typeId-valueId" pair,
 * parentTypeId the tag/size type of tag and size options, stableKey a locale-independent key such
 * as "color:none" or "tag:3:12".
 */
data class FilterOption(
    val id: Long,
    val name: String,
    val value: String? = null,
    val parentTypeId: Long? = null,
    val stableKey: String? = null
)
