/*
 * Properties that can be shown, each pairing a stored integer preference value with a string
 * resource label.
 */
package com.torlenor.wardrobe.ui.wardrobe

import androidx.annotation.StringRes
import com.torlenor.wardrobe.R

enum class HomeListDisplayProperty(
    val prefValue: Int,
    @param:StringRes val labelRes: Int
) {
    NAME(0, R.string.ui_property_name),
    CATEGORY(1, R.string.ui_property_category),
    LOCATION(2, R.string.ui_property_location),
    PRICE(3, R.string.ui_property_price),
    BRAND(4, R.string.ui_property_brand),
    WEAR_COUNT(5, R.string.ui_property_wear_count),
    AVG_PRICE(6, R.string.ui_property_average_price),
    MATCH_COUNT(7, R.string.ui_property_match_count),
    PURCHASE_DATE(8, R.string.ui_property_purchase_date),
    SIZE(9, R.string.ui_property_size),
    RECENT_WEAR(10, R.string.ui_property_recent_wear),
    RATING(11, R.string.ui_property_rating);

    companion object {
        /**
         * Matching is by prefValue, not ordinal; any unknown value falls back to AVG_PRICE, which
         * is also row1 in HomeListDisplayConfig.DEFAULT.
         */
        fun fromPreference(value: Int): HomeListDisplayProperty {
            return entries.firstOrNull { it.prefValue == value } ?: AVG_PRICE
        }
    }
}
