/*
 * Holds a suggested temperature range as integer minimum and maximum values.
 */
package com.torlenor.wardrobe.ui.batchedit

data class BatchTemperatureRaw(
    val min: Int,
    val max: Int,
)
