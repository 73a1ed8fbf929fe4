/*
 * Holds a display label and an optional system key, which defaults to null.
 */
package com.torlenor.wardrobe.ui.wardrobe

data class HomeSystemLabel(
    val label: String,
    val systemKey: String? = null
)
