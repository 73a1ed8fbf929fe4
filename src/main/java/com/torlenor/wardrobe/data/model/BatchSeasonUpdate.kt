/*
 * Holds a batch season change: a clear flag, season text and season number.
 */
package com.torlenor.wardrobe.data.model

data class BatchSeasonUpdate(
    val shouldClear: Boolean,
    val season: String = "",
    val seasonInt: Long = 0L
)
