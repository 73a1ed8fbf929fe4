/*
 * Defines three grid layouts by column count, spacing in dp and whether cells show only the image.
 */
package com.torlenor.wardrobe.ui.itemoverview

enum class ItemOverviewGridDensity(
    val columnCount: Int,
    val spacingDp: Int,
    val imageOnly: Boolean,
) {
    LARGE(
        columnCount = 1,
        spacingDp = 12,
        imageOnly = false,
    ),
    STANDARD(
        columnCount = 3,
        spacingDp = 12,
        imageOnly = false,
    ),
    COMPACT(
        columnCount = 5,
        spacingDp = 8,
        imageOnly = true,
    );

    companion object {
        fun fromColumnCount(columnCount: Int): ItemOverviewGridDensity {
            // Unknown counts fall back to STANDARD, so 4 yields STANDARD and 5 yields COMPACT.
            return entries.firstOrNull { it.columnCount == columnCount } ?: STANDARD
        }
    }
}
