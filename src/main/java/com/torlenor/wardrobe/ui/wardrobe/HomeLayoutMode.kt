/*
 * Layout modes, each pairing a stored integer preference value with a string resource label.
 */
package com.torlenor.wardrobe.ui.wardrobe

import androidx.annotation.StringRes
import com.torlenor.wardrobe.R

enum class HomeLayoutMode(
    val prefValue: Int,
    @param:StringRes val labelRes: Int
) {
    CARD(0, R.string.ui_layout_card),
    LIST_SINGLE(1, R.string.ui_layout_single_column),
    LIST_DOUBLE(2, R.string.ui_layout_two_columns);

    val isListMode: Boolean
        get() = this != CARD

    companion object {
        /**
         * Matches on prefValue, so an unknown stored value such as 7 falls back to CARD.
         */
        fun fromPreference(value: Int): HomeLayoutMode {
            return entries.firstOrNull { it.prefValue == value } ?: CARD
        }
    }
}
