/*
 * Carries the try-on mode and chosen item ids that addResult copies into a history record.
 */
package com.torlenor.wardrobe.ui.tryon

data class TryOnHistorySelection(
    val mode: Int,
    val topItemId: Long = 0L,
    val bottomItemId: Long = 0L,
    val dressItemId: Long = 0L
)
