/*
 * Holds a fixed list of twenty sort types offered for item export, mostly as descending and
 * ascending pairs. Its first entry, RECENT_ADDED, matches the default sort in ItemExportUiState.
 */
package com.torlenor.wardrobe.ui.itemexport

import com.torlenor.wardrobe.constants.enums.SortType

object ItemExportSortOptions {
    /**
     * As a plain List, it keeps this order for whatever iterates over it.
     */
    val all: List<SortType> = listOf(
        SortType.RECENT_ADDED,
        SortType.MANUAL_SORT,
        SortType.CATEGORY,
        SortType.COLOR,
        SortType.PURCHASE_DATE_DESC,
        SortType.PURCHASE_DATE_ASC,
        SortType.PRICE_DESC,
        SortType.PRICE_ASC,
        SortType.WEAR_COUNT_DESC,
        SortType.WEAR_COUNT_ASC,
        SortType.WEAR_DATE_DESC,
        SortType.WEAR_DATE_ASC,
        SortType.MATCH_COUNT_DESC,
        SortType.MATCH_COUNT_ASC,
        SortType.AVG_PRICE_DESC,
        SortType.AVG_PRICE_ASC,
        SortType.WINTER_TO_SUMMER,
        SortType.SUMMER_TO_WINTER,
        SortType.RATING_DESC,
        SortType.RATING_ASC,
    )
}
