/*
 * Immutable record of one size detail value, blank and in cm by default.
 */
package com.torlenor.wardrobe.utils

data class SizeDetailEntry(
    val key: String,
    val customName: String = "",
    val value: String = "",
    val unit: String = "cm",
    val order: Int = 0
)
