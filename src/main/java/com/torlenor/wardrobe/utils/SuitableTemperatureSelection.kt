/*
 * Temperature range in whole degrees Celsius with an on/off flag.
 */
package com.torlenor.wardrobe.utils

data class SuitableTemperatureSelection(
    val enabled: Boolean,
    val min: Int,
    val max: Int
)
