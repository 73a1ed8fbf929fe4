/*
 * Holds the fixed list of price buckets. Id 0 is the no-price bucket for a price of exactly 0. Ids
 * 1 to 6 cover consecutive half-open ranges from 0 up to 1000, and id 7 takes 1000 and above. Each
 * upper bound equals the next lower bound, so every positive price falls into exactly one bucket;
 * a price of 30 lands in id 1, while negative prices match none. fromId returns null for an
 * unknown id.
 */
package com.torlenor.wardrobe.data.model

object PriceRangeDefinitions {
    val all: List<PriceRangeDefinition> = listOf(
        PriceRangeDefinition(
            id = 0,
            noPrice = true
        ),
        PriceRangeDefinition(
            id = 1,
            displayMinPrice = 0f,
            minInclusive = 0f,
            maxExclusive = 50f
        ),
        PriceRangeDefinition(
            id = 2,
            displayMinPrice = 50f,
            minInclusive = 50f,
            maxExclusive = 100f
        ),
        PriceRangeDefinition(
            id = 3,
            displayMinPrice = 100f,
            minInclusive = 100f,
            maxExclusive = 200f
        ),
        PriceRangeDefinition(
            id = 4,
            displayMinPrice = 200f,
            minInclusive = 200f,
            maxExclusive = 300f
        ),
        PriceRangeDefinition(
            id = 5,
            displayMinPrice = 300f,
            minInclusive = 300f,
            maxExclusive = 500f
        ),
        PriceRangeDefinition(
            id = 6,
            displayMinPrice = 500f,
            minInclusive = 500f,
            maxExclusive = 1000f
        ),
        PriceRangeDefinition(
            id = 7,
            displayMinPrice = 1000f,
            minInclusive = 1000f
        )
    )

    fun fromId(rangeId: Int): PriceRangeDefinition? {
        return all.firstOrNull { it.id == rangeId }
    }
}
