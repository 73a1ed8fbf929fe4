/*
 * Maps the stored layout preference to card or two-column mode. Any integer other than 0 or 1
 * falls back to CARD.
 */
package com.torlenor.wardrobe.ui.match

import com.torlenor.wardrobe.R

enum class MatchHomeLayoutMode(val prefValue: Int, val labelRes: Int) {
    CARD(0, R.string.ui_layout_card),
    DOUBLE(1, R.string.ui_layout_two_columns);

    companion object {
        fun fromPreference(value: Int): MatchHomeLayoutMode {
            return values().firstOrNull { it.prefValue == value } ?: CARD
        }
    }
}
