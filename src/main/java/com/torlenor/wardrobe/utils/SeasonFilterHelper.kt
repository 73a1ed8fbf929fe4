/*
 * Season filtering uses a four-bit mask with one bit per season, and 0b1111 means every season.
 * The helpers build masks (combine, add, remove), test membership (containsSeason,
 * isSeasonSelectedForUI, matchesSeason) and render localized text through localizedString and
 * localizedSeasonMask. convertSeasonToText also accepts older free-text season strings: it derives
 * a mask from Chinese or English keywords, then falls back to the text itself. The object holds no
 * state.
 */
package com.torlenor.wardrobe.utils

import android.content.Context

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.localization.localizedSeasonMask
import com.torlenor.wardrobe.localization.localizedString

object SeasonFilterHelper {
    /**
     * Each season owns one bit, so any set of seasons fits in the low four bits, and
     * ALL_SEASONS_MASK is the OR of all four.
     */
    const val SPRING_MASK = 0b0001
    const val SUMMER_MASK = 0b0010
    const val AUTUMN_MASK = 0b0100
    const val WINTER_MASK = 0b1000
    const val ALL_SEASONS_MASK = 0b1111

    fun getSeasonName(context: Context, mask: Int): String = context.localizedSeasonMask(mask.toLong())

    fun getAllSeasonOptions(context: Context): List<Pair<Int, String>> {
        return listOf(
            SPRING_MASK to context.localizedString(R.string.i18n_season_spring),
            SUMMER_MASK to context.localizedString(R.string.i18n_season_summer),
            AUTUMN_MASK to context.localizedString(R.string.i18n_season_autumn),
            WINTER_MASK to context.localizedString(R.string.i18n_season_winter),
            ALL_SEASONS_MASK to context.localizedString(R.string.i18n_season_all)
        )
    }

    /**
     * An empty list gives 0, and duplicates are harmless; for example, [1, 4, 1] gives 5.
     */
    fun combineMasks(masks: List<Int>): Int = masks.fold(0) { acc, mask -> acc or mask }

    fun parseMaskToNames(context: Context, mask: Int): List<String> {
        val names = mutableListOf<String>()
        // Exactly 15 collapses to a single "all" label. A mask with extra high bits, such as 31,
        // falls through and lists the four names instead.
        if (mask == ALL_SEASONS_MASK) {
            names.add(context.localizedString(R.string.i18n_season_all))
            return names
        }
        if (containsSeason(mask, SPRING_MASK)) names.add(context.localizedString(R.string.i18n_season_spring))
        if (containsSeason(mask, SUMMER_MASK)) names.add(context.localizedString(R.string.i18n_season_summer))
        if (containsSeason(mask, AUTUMN_MASK)) names.add(context.localizedString(R.string.i18n_season_autumn))
        if (containsSeason(mask, WINTER_MASK)) names.add(context.localizedString(R.string.i18n_season_winter))
        return names
    }

    fun parseMaskToNames(context: Context, mask: Long): List<String> {
        // toInt keeps the low 32 bits, which include all four season bits.
        return parseMaskToNames(context, mask.toInt())
    }

    fun getDisplayText(context: Context, mask: Int): String {
        // Here 0 means no filter and is shown as "all". A nonzero mask without season bits, such
        // as 16, produces no names and shows "none".
        if (mask == 0) return context.localizedString(R.string.i18n_all)
        val names = parseMaskToNames(context, mask)
        if (names.isEmpty()) return context.localizedString(R.string.i18n_season_none)
        return names.joinToString(context.localizedString(R.string.item_flow_list_separator))
    }

    fun convertSeasonToText(context: Context, season: String?, seasonInt: Long): String {
        // A nonzero numeric value wins, and the text is consulted only when seasonInt is 0. For
        // example, season "Spring/Fall" with seasonInt 0 gives 1 or 4 = 5.
        val legacyMask = if (seasonInt != 0L) seasonInt else resolveLegacyMask(season)
        if (legacyMask != 0L) {
            return context.localizedSeasonMask(legacyMask)
        }
        // With no mask and no text the result is empty, and unrecognized text is returned as
        // stored.
        if (season.isNullOrBlank()) return ""
        if (isLegacyNoSeason(season)) {
            return context.localizedString(R.string.i18n_season_none)
        }
        return season
    }

    private fun resolveLegacyMask(rawValue: String?): Long {
        val value = rawValue?.trim()?.lowercase().orEmpty()
        if (value.isBlank()) return 0
        // The all-season keywords return 15 at once, without checking the individual season words.
        if (value.contains("全季") || value.contains("四季") || value.contains("all season")) return ALL_SEASONS_MASK.toLong()

        var mask = 0L
        if (value.contains("春") || value.contains("spring")) mask = mask or SPRING_MASK.toLong()
        if (value.contains("夏") || value.contains("summer")) mask = mask or SUMMER_MASK.toLong()
        if (value.contains("秋") || value.contains("autumn") || value.contains("fall")) mask = mask or AUTUMN_MASK.toLong()
        if (value.contains("冬") || value.contains("winter")) mask = mask or WINTER_MASK.toLong()
        return mask
    }

    private fun isLegacyNoSeason(rawValue: String): Boolean {
        val value = rawValue.trim().lowercase()
        // The whole trimmed, lowercased string must match, so "none" matches but "none yet" does
        // not.
        return value in setOf("无", "無", "无季节", "無季節", "none", "not set")
    }

    fun addSeason(currentMask: Int, seasonMask: Int): Int = currentMask or seasonMask

    fun containsSeason(combinedMask: Int, seasonMask: Int): Boolean {
        // Asking for all seasons requires the exact full mask; for example, containsSeason(7, 15)
        // is false while containsSeason(7, 1) is true.
        if (seasonMask == ALL_SEASONS_MASK) {
            return combinedMask == ALL_SEASONS_MASK
        }
        return (combinedMask and seasonMask) != 0
    }

    fun isSeasonSelectedForUI(combinedMask: Int, seasonMask: Int): Boolean {
        if (seasonMask == ALL_SEASONS_MASK) {
            return combinedMask == ALL_SEASONS_MASK
        }
        // With a full mask, every non-all option reports selected. This includes a seasonMask of
        // 0, for which the bitwise test below would give false.
        if (combinedMask == ALL_SEASONS_MASK) {
            return true
        }
        return (combinedMask and seasonMask) != 0
    }

    /**
     * Removing ALL_SEASONS_MASK clears every season bit and yields 0.
     */
    fun removeSeason(currentMask: Int, seasonMask: Int): Int = currentMask and seasonMask.inv()

    fun matchesSeason(itemSeasonInt: Long, filterSeasonMask: Int): Boolean {
        // A filter of 0 matches every item; otherwise any shared bit is enough. For example, item
        // 6 (summer and autumn) matches filter 2 but not filter 9.
        if (filterSeasonMask == 0) return true
        return (itemSeasonInt and filterSeasonMask.toLong()) != 0L
    }
}
