/*
 * Holds a suggested season as its text together with an integer bit mask.
 */
package com.torlenor.wardrobe.ui.batchedit

data class BatchSeasonRaw(
    val seasonText: String,
    val bitMask: Int,
)
