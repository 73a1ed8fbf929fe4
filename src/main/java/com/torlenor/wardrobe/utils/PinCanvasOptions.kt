/*
 * Supplies canvas settings. It builds a fixed list of width-to-height aspect ratios that includes
 * one screen-dependent entry, parses ratio names back to numbers, and matches a number to the
 * nearest named option. It also holds the text and background color palettes. ratioOptions is the
 * list the matching searches, and ratioForName accepts the screen entry under several localized
 * spellings.
 */
package com.torlenor.wardrobe.utils

import java.util.Locale

object PinCanvasOptions {
    const val SCREEN_RATIO_NAME = "屏幕比例"
    const val DEFAULT_RATIO_NAME = "1:1"
    const val DEFAULT_BACKGROUND_COLOR = "#FFFFFFFF"

    data class RatioOption(
        val name: String,
        val ratio: Float
    )

    fun ratioOptions(screenRatio: Float): List<RatioOption> {
        /**
         * Non-finite, zero or negative screen ratios fall back to 1, so the screen entry then
         * equals 1:1.
         */
        val safeScreenRatio = if (screenRatio.isFinite() && screenRatio > 0f) {
            screenRatio
        } else {
            1f
        }
        return listOf(
            RatioOption("1:1", 1f),
            RatioOption(SCREEN_RATIO_NAME, safeScreenRatio),
            RatioOption("2:3", 2f / 3f),
            RatioOption("3:2", 3f / 2f),
            RatioOption("3:4", 3f / 4f),
            RatioOption("4:3", 4f / 3f),
            RatioOption("4:5", 4f / 5f),
            RatioOption("5:4", 5f / 4f),
            RatioOption("9:16", 9f / 16f),
            RatioOption("16:9", 16f / 9f)
        )
    }

    fun ratioForName(name: String?, screenRatio: Float? = null): Float? {
        val text = name?.trim().orEmpty()
        if (text.isEmpty()) return null
        if (isScreenRatioName(text)) {
            // A screen alias never falls through to numeric parsing and gives null when
            // screenRatio is missing or invalid.
            return screenRatio?.takeIf { it.isFinite() && it > 0f }
        }
        // For example, "16:9" gives 1.777…, " 4 : 5 " gives 0.8 and "1.5" gives 1.5. "0:3" fails
        // the positivity check and then fails toFloatOrNull, so it gives null.
        val pair = text.split(":")
        if (pair.size == 2) {
            val w = pair[0].trim().toFloatOrNull()
            val h = pair[1].trim().toFloatOrNull()
            if (w != null && h != null && w > 0f && h > 0f) {
                return w / h
            }
        }
        return text.toFloatOrNull()?.takeIf { it.isFinite() && it > 0f }
    }

    fun isScreenRatioName(name: String?): Boolean {
        val text = name?.trim().orEmpty()
        if (text.isEmpty()) return false
        return screenRatioAliases.any { it.equals(text, ignoreCase = true) }
    }

    /**
     * Compared case-insensitively after trimming. ratioOptions itself always uses
     * SCREEN_RATIO_NAME for the screen entry.
     */
    private val screenRatioAliases = setOf(
        SCREEN_RATIO_NAME,
        "Screen ratio",
        "画面比率",
        "Format d'écran",
        "Format d’écran",
        "Proporción de pantalla",
        "Bildschirmformat"
    )

    fun ratioNameForRatio(ratio: Float, screenRatio: Float): String {
        if (!ratio.isFinite() || ratio <= 0f) return DEFAULT_RATIO_NAME
        // Picks the option with the smallest absolute difference and accepts it only within 0.01.
        // For example, 0.56 maps to "9:16" (difference 0.0025), while 0.6 is 0.0375 from 9:16 and
        // falls back to "1:1". On ties the earlier entry wins, so a ratio of 1 gives "1:1" even
        // when the screen ratio is also 1.
        val matched = ratioOptions(screenRatio).minByOrNull { kotlin.math.abs(it.ratio - ratio) }
        return if (matched != null && kotlin.math.abs(matched.ratio - ratio) < 0.01f) {
            matched.name
        } else {
            DEFAULT_RATIO_NAME
        }
    }

    // #RRGGBB 补全为不透明的 #FFRRGGBB，其余格式只转大写
    fun normalizeOpaqueHex(hex: String): String {
        val value = hex.trim()
        val upper = value.uppercase(Locale.ROOT)
        return when {
            // The checks run on the trimmed, uppercased text, and hex digits are not validated.
            upper.length == 9 && upper.startsWith("#") -> upper
            upper.length == 7 && upper.startsWith("#") -> "#FF${upper.substring(1)}"
            else -> upper
        }
    }

    /**
     * The entries are six-digit #RRGGBB values, which normalizeOpaqueHex turns into the
     * eight-digit opaque form used by DEFAULT_BACKGROUND_COLOR.
     */
    val textColorHexes: List<String> = listOf(
        "#333333",
        "#FFFFFF",
        "#FA5150",
        "#FEC200",
        "#07C160",
        "#10ADFF",
        "#6467EF",
        "#9EB6DC",
        "#7B1FA2",
        "#800020",
        "#3E424B",
        "#1B3F73",
        "#BBC7D3"
    )

    val backgroundColorHexes: List<String> = listOf(
        "#000000",
        "#FFFFFF",
        "#EBD2B6",
        "#DECBAD",
        "#E6ADBC",
        "#EFABAB",
        "#CAAAAD",
        "#CF8793",
        "#D8A798",
        "#D2B573",
        "#AD9179",
        "#DA9784",
        "#B78C86",
        "#9C747F",
        "#AF504A",
        "#E85827",
        "#CF8793",
        "#800020",
        "#3E424B",
        "#586067",
        "#1B3F73",
        "#1A5599",
        "#3B557E",
        "#7B1FA2",
        "#6667AB",
        "#8F76AF",
        "#94A0C6",
        "#0095B6",
        "#008C8C",
        "#5B9191",
        "#799FAC",
        "#BDD1C5",
        "#C2C4B6",
        "#BBC7D3"
    )

    /**
     * Produces match_bg_01 through match_bg_07. %02d zero-pads the index, and Locale.ROOT keeps
     * the digits ASCII.
     */
    val builtInBackgroundNames: List<String> = List(7) { index ->
        "match_bg_%02d".format(Locale.ROOT, index + 1)
    }
}
