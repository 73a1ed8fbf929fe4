/*
 * Pair of class and subclass IDs, both defaulting to zero.
 */
package com.torlenor.wardrobe.ui.wardrobe

data class HomeAddTarget(
    val classId: Long = 0L,
    val subClassId: Long = 0L
)
