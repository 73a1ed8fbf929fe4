/*
 * Lists the properties an overview can show, each with a stored number and label.
 */
package com.torlenor.wardrobe.ui.matchoverview

import androidx.annotation.StringRes
import com.torlenor.wardrobe.R

/** fromPreference 遇到未知偏好值时默认为总价 */
enum class MatchOverviewFixedProperty(val prefValue: Int, @StringRes val labelRes: Int) {
    TOTAL_PRICE(0, R.string.ui_property_total_price),
    WEAR_COUNT(1, R.string.ui_property_wear_count),
    RECENT_WEAR(2, R.string.ui_property_recent_wear_date),
    ITEM_COUNT(3, R.string.ui_property_item_count),
    /**
     * resolveDynamicMatchDisplayProperty never returns this value.
     */
    SUITABLE_TEMPERATURE(4, R.string.ui_property_suitable_temperature),
    RATING(5, R.string.ui_property_rating);

    companion object {
        /**
         * Matches on prefValue rather than position, so reordering entries does not change what a
         * saved number means.
         */
        fun fromPreference(value: Int): MatchOverviewFixedProperty =
            entries.firstOrNull { it.prefValue == value } ?: TOTAL_PRICE
    }
}
