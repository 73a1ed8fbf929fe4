/*
 * Turns a spreadsheet rating cell into a star count: a blank cell means unrated (0), digits must
 * be 0 to 5, and any other text is looked up as a localized label.
 */
package com.torlenor.wardrobe.ui.itemimport

import com.torlenor.wardrobe.utils.RatingUtils

object ExcelRatingParser {
    fun parse(
        rawValue: String?,
        localizedOptions: Map<String, Int> = emptyMap()
    ): Int? {
        val value = rawValue.orEmpty().trim()
        if (value.isEmpty()) return 0
        // Digit-only text outside 0..5, such as "7", gives null without trying the labels, and
        // unknown labels also give null.
        if (value.matches(Regex("\\d+"))) {
            return value.toIntOrNull()
                ?.takeIf { rating -> rating in 0..5 }
                ?.let(RatingUtils::normalize)
        }
        return localizedOptions[ExcelRatingOptions.normalize(value)]
    }
}
