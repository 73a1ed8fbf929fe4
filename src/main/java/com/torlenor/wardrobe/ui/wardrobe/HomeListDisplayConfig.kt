/*
 * Holds four display properties for rows and three visibility flags, built either from the DEFAULT
 * constant or from PreferenceManager values. Rows are addressed by zero-based index: propertyAt
 * reads one, and updateRow returns a modified copy while leaving the receiver unchanged.
 */
package com.torlenor.wardrobe.ui.wardrobe

import com.torlenor.wardrobe.data.prefs.PreferenceManager

data class HomeListDisplayConfig(
    val row1: HomeListDisplayProperty,
    val row2: HomeListDisplayProperty,
    val row3: HomeListDisplayProperty,
    val row4: HomeListDisplayProperty,
    val showStatusBadge: Boolean = true,
    val hideWearingStatusBadge: Boolean = true,
    val showRating: Boolean = true
) {
    companion object {
        /**
         * DEFAULT leaves showRating at its constructor default of true.
         */
        val DEFAULT = HomeListDisplayConfig(
            row1 = HomeListDisplayProperty.AVG_PRICE,
            row2 = HomeListDisplayProperty.BRAND,
            row3 = HomeListDisplayProperty.WEAR_COUNT,
            row4 = HomeListDisplayProperty.PURCHASE_DATE,
            showStatusBadge = true,
            hideWearingStatusBadge = true
        )

        /**
         * Each row's stored int is decoded through HomeListDisplayProperty.fromPreference, so
         * unrecognised values become AVG_PRICE rather than failing.
         */
        fun fromPreferences(preferenceManager: PreferenceManager): HomeListDisplayConfig {
            return HomeListDisplayConfig(
                row1 = HomeListDisplayProperty.fromPreference(preferenceManager.homeListPropertyRow1),
                row2 = HomeListDisplayProperty.fromPreference(preferenceManager.homeListPropertyRow2),
                row3 = HomeListDisplayProperty.fromPreference(preferenceManager.homeListPropertyRow3),
                row4 = HomeListDisplayProperty.fromPreference(preferenceManager.homeListPropertyRow4),
                showStatusBadge = preferenceManager.itemStatusBadgeVisible,
                hideWearingStatusBadge = preferenceManager.hideWearingStatusBadge,
                showRating = preferenceManager.homeDoubleRatingVisible
            )
        }
    }

    /**
     * Any index other than 0, 1 or 2, including negatives or 7, reads row4.
     */
    fun propertyAt(index: Int): HomeListDisplayProperty = when (index) {
        0 -> row1
        1 -> row2
        2 -> row3
        else -> row4
    }

    /**
     * Only indices 0 to 3 change a row; any other index returns this same instance, unlike
     * propertyAt, which maps such indices to row4.
     */
    fun updateRow(
        index: Int,
        property: HomeListDisplayProperty
    ): HomeListDisplayConfig = when (index) {
        0 -> copy(row1 = property)
        1 -> copy(row2 = property)
        2 -> copy(row3 = property)
        3 -> copy(row4 = property)
        else -> this
    }
}
