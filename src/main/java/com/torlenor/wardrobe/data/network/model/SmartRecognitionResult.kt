/*
 * Collects recognized garment fields, each wrapped with its source text and confidence.
 * Single-valued fields stay null when absent. Sizes, colors and tags are lists that default to
 * empty.
 */
package com.torlenor.wardrobe.data.network.model

data class SmartRecognitionResult(
    val name: RecognizedField<String>? = null,
    val category: RecognizedField<String>? = null,
    val brand: RecognizedField<String>? = null,
    val price: RecognizedField<Double>? = null,
    val season: RecognizedField<String>? = null,
    val suitableTemperature: RecognizedField<TemperatureRange>? = null,
    val location: RecognizedField<String>? = null,
    val sizes: List<RecognizedField<String>> = emptyList(),
    val colors: List<RecognizedField<String>> = emptyList(),
    val tags: List<RecognizedField<String>> = emptyList(),
    val material: RecognizedField<String>? = null,
    val quantity: RecognizedField<Int>? = null,
    val purchaseDate: RecognizedField<String>? = null
)
