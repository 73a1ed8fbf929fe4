/*
 * Selectable size option with its id, owning type id and name.
 */
package com.torlenor.wardrobe.utils

data class SizeDisplayOption(
    val id: Long,
    val typeId: Long,
    val name: String
)
