/*
 * Maps raw ratings onto a 1-to-5 scale where 0 means unrated, and builds filtering, star text and
 * sort order on that one rule. Every method goes through normalize, so an out-of-range rating acts
 * as unrated everywhere: it shows the placeholder and sorts last. Both public comparators share
 * one generic comparator fed by property selectors.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel

object RatingUtils {
    private const val MIN_RATING = 1
    private const val MAX_RATING = 5

    /**
     * Only whole-number types count; null, Double or any other type yields 0.
     */
    fun normalize(value: Any?): Int {
        val wholeNumber = when (value) {
            is Byte -> value.toLong()
            is Short -> value.toLong()
            is Int -> value.toLong()
            is Long -> value
            else -> return 0
        }
        val rating = wholeNumber.toInt()
        // The round-trip check rejects a Long outside Int range: 4294967299 truncates to 3, but 3
        // != 4294967299, so the result is 0.
        return if (rating.toLong() == wholeNumber && rating in MIN_RATING..MAX_RATING) rating else 0
    }

    fun normalize(value: Int): Int = if (value in MIN_RATING..MAX_RATING) value else 0

    /**
     * Keeps 0 so a filter can select unrated entries; negatives and values above 5 are dropped.
     */
    fun normalizeFilterValues(values: Set<Int>): Set<Int> =
        values.filter { it in 0..MAX_RATING }.toSet()

    fun matchesFilter(rating: Int, selectedRatings: Set<Int>): Boolean {
        val normalizedSelection = normalizeFilterValues(selectedRatings)
        // A selection left empty after cleanup, such as {7}, matches every rating.
        return normalizedSelection.isEmpty() || normalize(rating) in normalizedSelection
    }

    fun displayText(rating: Int, emptyPlaceholder: String? = null): String? {
        val normalized = normalize(rating)
        // For rating 3 this gives three filled and two hollow stars.
        return if (normalized == 0) {
            emptyPlaceholder
        } else {
            "★".repeat(normalized) + "☆".repeat(MAX_RATING - normalized)
        }
    }

    fun itemComparator(descending: Boolean): Comparator<ItemModel> {
        return ratingComparator(
            descending = descending,
            ratingSelector = ItemModel::rating,
            createDateSelector = ItemModel::createDate,
            idSelector = ItemModel::ID,
        )
    }

    fun matchComparator(descending: Boolean): Comparator<MatchItemModel> {
        return ratingComparator(
            descending = descending,
            ratingSelector = MatchItemModel::rating,
            createDateSelector = MatchItemModel::createDate,
            idSelector = MatchItemModel::ID,
        )
    }

    // Unrated entries always sort last; ties fall back to newest creation date, then highest ID.
    fun <T> ratingComparator(
        descending: Boolean,
        ratingSelector: (T) -> Int,
        createDateSelector: (T) -> Long,
        idSelector: (T) -> Long,
    ): Comparator<T> = Comparator { left, right ->
        val leftRating = normalize(ratingSelector(left))
        val rightRating = normalize(ratingSelector(right))
        // Two unrated entries fall through to the tie-breaks; descending changes only the rating
        // order, never the date or ID order.
        when {
            leftRating == 0 && rightRating != 0 -> return@Comparator 1
            leftRating != 0 && rightRating == 0 -> return@Comparator -1
            leftRating != rightRating -> return@Comparator if (descending) {
                rightRating.compareTo(leftRating)
            } else {
                leftRating.compareTo(rightRating)
            }
        }
        val leftCreateDate = createDateSelector(left)
        val rightCreateDate = createDateSelector(right)
        if (leftCreateDate != rightCreateDate) {
            // Right is compared to left, so larger (newer) dates come first.
            return@Comparator rightCreateDate.compareTo(leftCreateDate)
        }
        idSelector(right).compareTo(idSelector(left))
    }
}
