package com.torlenor.wardrobe.utils

/**
 * The value string is what gets stored; fromValue maps it back.
 */
enum class SizeDetailDefinitionSource(val value: String) {
    BUILTIN("builtin"),
    CUSTOM("custom");

    companion object {
        // Unknown or missing values are treated as custom definitions.
        fun fromValue(value: String?): SizeDetailDefinitionSource {
            // A null or unrecognised value falls through to CUSTOM, never BUILTIN.
            return entries.firstOrNull { it.value == value } ?: CUSTOM
        }
    }
}
