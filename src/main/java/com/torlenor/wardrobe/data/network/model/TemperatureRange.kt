/*
 * Whole-number lower and upper bounds of a temperature range.
 */
package com.torlenor.wardrobe.data.network.model

data class TemperatureRange(
    val min: Int,
    val max: Int
)
