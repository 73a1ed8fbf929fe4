/*
 * Pairs a clear flag with an optional value for one field.
 */
package com.torlenor.wardrobe.data.model

data class BatchFieldUpdate<T>(
    val shouldClear: Boolean,
    val value: T? = null
)
