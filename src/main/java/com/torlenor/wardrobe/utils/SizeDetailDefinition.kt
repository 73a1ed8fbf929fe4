/*
 * Immutable record of one size detail field; by default it is an enabled, built-in field in the
 * general category, measured in cm.
 */
package com.torlenor.wardrobe.utils

data class SizeDetailDefinition(
    val key: String,
    val title: String = "",
    val category: String = "general",
    val groups: List<String> = emptyList(),
    val customName: String = "",
    val order: Int = 0,
    val unit: String = "cm",
    val source: SizeDetailDefinitionSource = SizeDetailDefinitionSource.BUILTIN,
    val enabled: Boolean = true
)
