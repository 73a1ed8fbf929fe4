/*
 * Maps a sort type to the overview property that matches it, treating ascending and descending
 * orders the same.
 */
@file:JvmName("MatchOverviewDisplayConfigKt")

package com.torlenor.wardrobe.ui.matchoverview

import com.torlenor.wardrobe.constants.enums.SortType

/**
 * Returns null for any sort type not listed below, including ones with no matching property.
 */
fun resolveDynamicMatchDisplayProperty(
    sortType: SortType
): MatchOverviewFixedProperty? = when (sortType) {
    SortType.PRICE_DESC, SortType.PRICE_ASC -> MatchOverviewFixedProperty.TOTAL_PRICE
    SortType.WEAR_COUNT_DESC, SortType.WEAR_COUNT_ASC -> MatchOverviewFixedProperty.WEAR_COUNT
    SortType.MATCH_COUNT_DESC, SortType.MATCH_COUNT_ASC -> MatchOverviewFixedProperty.ITEM_COUNT
    SortType.WEAR_DATE_DESC, SortType.WEAR_DATE_ASC -> MatchOverviewFixedProperty.RECENT_WEAR
    SortType.RATING_DESC, SortType.RATING_ASC -> MatchOverviewFixedProperty.RATING
    else -> null
}
