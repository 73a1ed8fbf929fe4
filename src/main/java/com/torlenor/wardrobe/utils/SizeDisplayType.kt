/*
 * Size category; its name keys the resolver's output map.
 */
package com.torlenor.wardrobe.utils

data class SizeDisplayType(
    val id: Long,
    val name: String
)
