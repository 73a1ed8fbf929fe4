package com.torlenor.wardrobe.ui.itemoverview

import androidx.annotation.StringRes
import com.torlenor.wardrobe.R

/** prefValue numbers are persisted; unknown values fall back to NAME. */
enum class ItemOverviewFixedProperty(val prefValue: Int, @StringRes val labelRes: Int) {
    NAME(0, R.string.ui_property_name),
    PRICE(1, R.string.ui_property_price),
    PURCHASE_DATE(2, R.string.ui_property_purchase_date),
    WEAR_COUNT(3, R.string.ui_property_wear_count),
    AVG_PRICE(4, R.string.ui_property_average_price),
    MATCH_COUNT(5, R.string.ui_property_match_count),
    RECENT_WEAR(6, R.string.ui_property_recent_wear_date),
    BRAND(7, R.string.ui_property_brand),
    SUITABLE_TEMPERATURE(8, R.string.ui_property_suitable_temperature),
    RATING(9, R.string.ui_property_rating);

    companion object {
        fun fromPreference(value: Int): ItemOverviewFixedProperty =
            entries.firstOrNull { it.prefValue == value } ?: NAME
    }
}
