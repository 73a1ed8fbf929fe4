/*
 * Holds a batch temperature change: a clear flag and a min/max pair, both defaulting to zero.
 */
package com.torlenor.wardrobe.data.model

data class BatchTemperatureUpdate(
    val shouldClear: Boolean,
    val min: Int = 0,
    val max: Int = 0
)
