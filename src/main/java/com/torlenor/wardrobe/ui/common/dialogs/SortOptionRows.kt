/*
 * Turns a list of sort types into sort dialog rows, merging each complete descending/ascending
 * pair from a fixed group table into one directional row and keeping every other type as a single
 * row. GROUP_BY_SORT_TYPE indexes GROUPS so a group can be found from either of its variants.
 * inspiration instead returns a fixed one-row list.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.SortType

internal object SortOptionRows {
    // Sort types whose descending and ascending variants are both present are merged into one directional row.
    fun fromSortTypes(sortTypes: List<SortType>): List<SortOptionRow> {
        val available = sortTypes.toSet()
        // Tracks the types already emitted or absorbed into a merged row; only membership is read.
        val consumed = linkedSetOf<SortType>()
        return sortTypes.mapNotNull { sortType ->
            if (!consumed.add(sortType)) return@mapNotNull null
            val group = GROUP_BY_SORT_TYPE[sortType]
            // Both variants must be offered. For example, [PRICE_ASC, RATING_DESC, PRICE_DESC]
            // yields a PRICE directional row in the first position, then a Single RATING_DESC row,
            // because RATING_ASC is missing.
            if (group != null &&
                group.descending in available &&
                group.ascending in available
            ) {
                // Marking both variants as consumed (one is already there) makes the later partner
                // get skipped at its own position.
                consumed += group.descending
                consumed += group.ascending
                group.toRow()
            } else {
                // The type's value serves as both the stable row id and the choice id.
                SortOptionRow.Single(sortType.value, sortType.displayNameRes, sortType.value)
            }
        }
    }

    /**
     * The choice ids here are the literal strings "0" and "1", not SortType values.
     */
    fun inspiration(): List<SortOptionRow> = listOf(
        SortOptionRow.Directional(
            stableId = "INSPIRATION_ADDED_TIME",
            titleRes = R.string.ui_sort_added_time,
            descending = DirectionChoice("0", R.string.ui_sort_direction_desc),
            ascending = DirectionChoice("1", R.string.ui_sort_direction_asc)
        )
    )

    private data class DirectionGroup(
        val stableId: String,
        val titleRes: Int,
        val descending: SortType,
        val ascending: SortType,
        val usesTextLabels: Boolean = false
    ) {
        // With usesTextLabels, each button shows its own sort type's name; otherwise the generic
        // descending/ascending labels are used.
        fun toRow(): SortOptionRow.Directional = SortOptionRow.Directional(
            stableId = stableId,
            titleRes = titleRes,
            descending = DirectionChoice(
                id = descending.value,
                labelRes = if (usesTextLabels) descending.displayNameRes else R.string.ui_sort_direction_desc
            ),
            ascending = DirectionChoice(
                id = ascending.value,
                labelRes = if (usesTextLabels) ascending.displayNameRes else R.string.ui_sort_direction_asc
            ),
            usesTextLabels = usesTextLabels
        )
    }

    /**
     * The stable id and title of each group describe its merged row. Only SEASON sets
     * usesTextLabels, so only its buttons show the sort types' names.
     */
    private val GROUPS = listOf(
        DirectionGroup(
            "PURCHASE_DATE",
            R.string.ui_property_purchase_date,
            SortType.PURCHASE_DATE_DESC,
            SortType.PURCHASE_DATE_ASC
        ),
        DirectionGroup("PRICE", R.string.ui_property_price, SortType.PRICE_DESC, SortType.PRICE_ASC),
        DirectionGroup("WEAR_COUNT", R.string.ui_property_wear_count, SortType.WEAR_COUNT_DESC, SortType.WEAR_COUNT_ASC),
        DirectionGroup("WEAR_DATE", R.string.ui_sort_wear_date, SortType.WEAR_DATE_DESC, SortType.WEAR_DATE_ASC),
        DirectionGroup(
            "MATCH_COUNT",
            R.string.ui_property_match_count,
            SortType.MATCH_COUNT_DESC,
            SortType.MATCH_COUNT_ASC
        ),
        DirectionGroup(
            "AVERAGE_PRICE",
            R.string.ui_property_average_price,
            SortType.AVG_PRICE_DESC,
            SortType.AVG_PRICE_ASC
        ),
        DirectionGroup(
            "SEASON",
            R.string.ui_sort_season,
            SortType.WINTER_TO_SUMMER,
            SortType.SUMMER_TO_WINTER,
            usesTextLabels = true
        ),
        DirectionGroup("RATING", R.string.ui_property_rating, SortType.RATING_DESC, SortType.RATING_ASC)
    )

    /**
     * Maps both variants of every group to that group, so the lookup works from whichever variant
     * appears first in the input.
     */
    private val GROUP_BY_SORT_TYPE: Map<SortType, DirectionGroup> = buildMap {
        GROUPS.forEach { group ->
            put(group.descending, group)
            put(group.ascending, group)
        }
    }
}
