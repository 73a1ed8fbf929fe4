/*
 * Builds the display label for an analytics item. Items in group 1 get an ascending or descending
 * label. Other items have their extraData read as a "min,max" range and formatted according to
 * rangeType. Missing, unparseable or unknown input falls back to the item's name, and "UNSET" gets
 * its own string.
 */
package com.torlenor.wardrobe.ui.statistics

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.AnalyticsRepository

fun AnalyticsRepository.AnalyticsItem.localizedName(
    context: Context,
    rangeType: String,
    currencySymbol: String
): String {
    // Group 1 ignores rangeType: an extraData ending in "_DESC" picks the descending label, and
    // anything else, null included, picks ascending.
    if (groupId == 1) {
        return context.getString(
            if (extraData?.endsWith("_DESC") == true) R.string.ui_descending_statistics
            else R.string.ui_ascending_statistics
        )
    }

    val range = extraData ?: return name
    if (range == "UNSET") return context.getString(R.string.statistics_range_unset)
    // limit = 2 splits only at the first comma, so "10,20" gives ["10","20"] and "1,2,3" gives
    // ["1","2,3"], whose second part then fails to parse. Text without a comma returns the name.
    val parts = range.split(',', limit = 2).takeIf { it.size == 2 } ?: return name

    return when (rangeType) {
        "AVG_PRICE" -> {
            val min = parts[0].toFloatOrNull() ?: return name
            val max = parts[1].toFloatOrNull() ?: return name
            // A lower bound of exactly 0.0001 is displayed as 0. The min == max check below still
            // compares the raw min.
            val lower = if (min == 0.0001f) 0f else min
            when {
                // Float.MAX_VALUE as max marks an open-ended range, for example "50,3.4028235E38"
                // becomes "above 50" with the currency symbol.
                max == Float.MAX_VALUE -> context.getString(R.string.statistics_range_price_above, currencySymbol, lower.toDisplayNumber())
                min == max -> context.getString(R.string.statistics_range_price_single, currencySymbol, lower.toDisplayNumber())
                else -> context.getString(R.string.statistics_range_price_between, currencySymbol, lower.toDisplayNumber(), currencySymbol, max.toDisplayNumber())
            }
        }
        "WEAR_FREQUENCY" -> context.formatIntegerRange(parts, R.string.statistics_range_wear_single, R.string.statistics_range_wear_between, R.string.statistics_range_wear_above)
        "SUITABLE_TEMPERATURE" -> {
            val minTemp = parts[0].toIntOrNull() ?: return name
            val maxTemp = parts[1].toIntOrNull() ?: return name
            when {
                // -30 as minTemp marks an open lower bound, and the label uses maxTemp + 1, so
                // "-30,4" reads as "below 5".
                minTemp == -30 -> context.getString(R.string.statistics_range_temperature_below, maxTemp + 1)
                // 45 as maxTemp marks an open upper bound, checked only after the lower-bound
                // case, so "-30,45" takes the "below" label.
                maxTemp == 45 -> context.getString(R.string.statistics_range_temperature_above, minTemp)
                else -> context.getString(R.string.statistics_range_temperature_between, minTemp, maxTemp)
            }
        }
        "MATCH_COUNT" -> context.formatIntegerRange(parts, R.string.statistics_range_match_single, R.string.statistics_range_match_between, R.string.statistics_range_match_above)
        else -> name
    }
}

private fun Context.formatIntegerRange(
    parts: List<String>,
    singleRes: Int,
    betweenRes: Int,
    aboveRes: Int
): String {
    // Unlike the caller, a parse failure here returns the raw "min,max" text rather than the item
    // name.
    val min = parts[0].toIntOrNull() ?: return parts.joinToString(",")
    val max = parts[1].toIntOrNull() ?: return parts.joinToString(",")
    return when {
        // Int.MAX_VALUE as max means "min or more", for example "5,2147483647" uses aboveRes with
        // 5.
        max == Int.MAX_VALUE -> getString(aboveRes, min)
        min == max -> getString(singleRes, min)
        else -> getString(betweenRes, min, max)
    }
}

/**
 * Whole values drop the decimal part: 3.0f gives "3", while 2.5f stays "2.5".
 */
private fun Float.toDisplayNumber(): String =
    if (this % 1f == 0f) toInt().toString() else toString()
