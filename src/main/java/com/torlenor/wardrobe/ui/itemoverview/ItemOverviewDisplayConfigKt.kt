/*
 * Maps a sort type to the item property tied to it. The ascending and descending variants of a
 * sort map to the same property.
 */
@file:JvmName("ItemOverviewDisplayConfigKt")

package com.torlenor.wardrobe.ui.itemoverview

import com.torlenor.wardrobe.constants.enums.SortType

/**
 * Returns null for any sort type not listed, so callers must handle the absence of a property.
 */
fun resolveDynamicDisplayProperty(sortType: SortType): ItemOverviewFixedProperty? =
    when (sortType) {
        SortType.PRICE_DESC, SortType.PRICE_ASC -> ItemOverviewFixedProperty.PRICE
        SortType.PURCHASE_DATE_DESC, SortType.PURCHASE_DATE_ASC -> ItemOverviewFixedProperty.PURCHASE_DATE
        SortType.WEAR_COUNT_DESC, SortType.WEAR_COUNT_ASC -> ItemOverviewFixedProperty.WEAR_COUNT
        SortType.MATCH_COUNT_DESC, SortType.MATCH_COUNT_ASC -> ItemOverviewFixedProperty.MATCH_COUNT
        // Wear-date sorts map to RECENT_WEAR.
        SortType.WEAR_DATE_DESC, SortType.WEAR_DATE_ASC -> ItemOverviewFixedProperty.RECENT_WEAR
        SortType.AVG_PRICE_DESC, SortType.AVG_PRICE_ASC -> ItemOverviewFixedProperty.AVG_PRICE
        SortType.RATING_DESC, SortType.RATING_ASC -> ItemOverviewFixedProperty.RATING
        else -> null
    }
