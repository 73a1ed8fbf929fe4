/*
 * Lists three export image quality levels, each tying a stored code and a label to a maximum pixel
 * size and a JPEG quality value.
 */
package com.torlenor.wardrobe.ui.itemexport

import androidx.annotation.StringRes
import com.torlenor.wardrobe.R

enum class ItemExportImageQuality(
    val code: String,
    @StringRes val displayNameRes: Int,
    val maxSizePx: Int,
    val jpegQuality: Int,
) {
    LOW("low", R.string.ui_export_quality_low, 140, 60),
    MEDIUM("medium", R.string.ui_export_quality_medium, 300, 78),
    HIGH("high", R.string.ui_export_quality_high, 520, 88);

    companion object {
        val default: ItemExportImageQuality = MEDIUM
        val all: List<ItemExportImageQuality> = values().toList()

        /**
         * Null or unknown codes, such as "ultra", fall back to MEDIUM.
         */
        fun fromCode(code: String?): ItemExportImageQuality {
            return values().firstOrNull { it.code == code } ?: default
        }
    }
}
