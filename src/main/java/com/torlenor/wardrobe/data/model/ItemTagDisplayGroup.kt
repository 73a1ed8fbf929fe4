/*
 * Groups the tag names that share one tag type id and name, for display.
 */
package com.torlenor.wardrobe.data.model

data class ItemTagDisplayGroup(
    val typeId: Long,
    val typeName: String,
    val tagNames: List<String>,
)
