/*
 * Pairs a recognized value with its source text and confidence score.
 */
package com.torlenor.wardrobe.data.network.model

data class RecognizedField<T>(
    val value: T? = null,
    val sourceText: String = "",
    val confidence: Float = 0f
)
