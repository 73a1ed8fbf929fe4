/*
 * Holds one palette entry: color resource, resolved color and selection flag.
 */
package com.torlenor.wardrobe.ui.pin

data class BackgroundColor(
    val colorRes: Int,
    val colorInt: Int,
    val isSelected: Boolean = false
)
