/*
 * Holds one value read from input, with its source text, match status and confidence.
 */
package com.torlenor.wardrobe.utils.smartinput

data class MappedField(
    val propertyId: String,
    val title: String,
    val typedValue: SmartMappedValue,
    val displayText: String,
    val status: MappedFieldStatus,
    val selectedByDefault: Boolean,
    val sourceText: String,
    val confidence: Float
)
