/*
 * Holds which property each of the two match-home rows shows, read from preferences and replaced
 * immutably one row at a time. Index 0 selects row1 and any other index selects row2, for both
 * reading and updating. fromPreferences also blanks row2 when it repeats a row1 that is not NONE,
 * so both rows never show the same property.
 */
package com.torlenor.wardrobe.ui.match

import com.torlenor.wardrobe.data.prefs.PreferenceManager

data class MatchHomeDisplayConfig(
    val row1: MatchHomeDisplayProperty,
    val row2: MatchHomeDisplayProperty
) {
    fun propertyAt(index: Int): MatchHomeDisplayProperty = if (index == 0) row1 else row2

    fun updateRow(index: Int, property: MatchHomeDisplayProperty): MatchHomeDisplayConfig {
        return if (index == 0) copy(row1 = property) else copy(row2 = property)
    }

    companion object {
        val DEFAULT = MatchHomeDisplayConfig(
            MatchHomeDisplayProperty.NONE,
            MatchHomeDisplayProperty.NONE
        )

        fun fromPreferences(preferenceManager: PreferenceManager): MatchHomeDisplayConfig {
            val row1 = MatchHomeDisplayProperty.fromPreference(preferenceManager.matchHomePropertyRow1)
            val row2 = MatchHomeDisplayProperty.fromPreference(preferenceManager.matchHomePropertyRow2)
            // Example: stored values 3 and 3 both map to WEAR_COUNT, so row2 becomes NONE. Stored
            // values 0 and 0 leave both rows as NONE.
            return MatchHomeDisplayConfig(
                row1 = row1,
                row2 = if (row1 != MatchHomeDisplayProperty.NONE && row1 == row2) {
                    MatchHomeDisplayProperty.NONE
                } else {
                    row2
                }
            )
        }
    }
}
