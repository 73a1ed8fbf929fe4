/*
 * Lists the display modes, each with the integer stored in preferences and a string resource
 * label.
 */
package com.torlenor.wardrobe.ui.itemoverview

import androidx.annotation.StringRes
import com.torlenor.wardrobe.R

enum class ItemOverviewDisplayMode(
    val prefValue: Int,
    @field:StringRes val labelRes: Int
) {
    NONE(0, R.string.ui_display_none),
    DYNAMIC(1, R.string.ui_display_dynamic),
    FIXED(2, R.string.ui_display_fixed);

    companion object {
        /**
         * Any stored value not matching a mode, such as 5, falls back to DYNAMIC.
         */
        fun fromPreference(value: Int): ItemOverviewDisplayMode =
            entries.find { it.prefValue == value } ?: DYNAMIC
    }
}
