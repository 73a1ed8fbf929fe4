/*
 * Lists the values a match-home row can display. Each entry pairs the integer stored in
 * preferences with the string resource used as its label.
 */
package com.torlenor.wardrobe.ui.match

import com.torlenor.wardrobe.R

enum class MatchHomeDisplayProperty(val prefValue: Int, val labelRes: Int) {
    NONE(0, R.string.ui_display_none),
    AVG_PRICE(1, R.string.ui_property_average_price),
    TOTAL_PRICE(2, R.string.ui_property_total_price),
    WEAR_COUNT(3, R.string.ui_property_wear_count),
    RECENT_WEAR(4, R.string.ui_property_recent_wear_date),
    ITEM_COUNT(5, R.string.ui_property_item_count),
    SUITABLE_TEMPERATURE(6, R.string.ui_property_suitable_temperature),
    RATING(7, R.string.ui_property_rating);

    companion object {
        fun fromPreference(value: Int): MatchHomeDisplayProperty {
            // Unknown stored integers, such as 9 or -1, fall back to NONE instead of throwing. The
            // lookup scans all eight entries in order.
            return values().firstOrNull { it.prefValue == value } ?: NONE
        }
    }
}
