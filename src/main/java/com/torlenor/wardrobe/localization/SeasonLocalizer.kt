/*
 * Turns a season bit mask into localized text. Zero and the full four-bit mask get their own
 * strings; otherwise each set bit adds its season name.
 */
package com.torlenor.wardrobe.localization

import android.content.Context

import com.torlenor.wardrobe.R

fun Context.localizedSeasonMask(seasonMask: Long): String = when {
    seasonMask == 0L -> localizedString(R.string.i18n_season_none)
    // 0xF is all four season bits tested below set at once.
    seasonMask == 0xFL -> localizedString(R.string.i18n_season_all)
    else -> buildList {
        // Mask 5 (bits 1 and 4) lists spring then autumn, joined by the localized separator.
        if (seasonMask and 1L != 0L) add(localizedString(R.string.i18n_season_spring))
        if (seasonMask and 2L != 0L) add(localizedString(R.string.i18n_season_summer))
        if (seasonMask and 4L != 0L) add(localizedString(R.string.i18n_season_autumn))
        if (seasonMask and 8L != 0L) add(localizedString(R.string.i18n_season_winter))
    }.joinToString(localizedString(R.string.item_flow_list_separator)).ifBlank {
        // Reached when only bits above the four seasons are set. For example, mask 16 joins an
        // empty list into an empty string.
        localizedString(R.string.i18n_unrestricted)
    }
}
