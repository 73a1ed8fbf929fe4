/*
 * Describes one price bucket. matches accepts only a price of 0 for a no-price bucket; otherwise
 * the price must be positive, at least the optional minimum and below the optional maximum. With
 * minimum 50 and maximum 100, a price of 50 matches and 100 does not. defaultLabel prints "min ~
 * max", or "min+" when there is no maximum.
 */
package com.torlenor.wardrobe.data.model

import java.util.Locale

data class PriceRangeDefinition(
    val id: Int,
    val displayMinPrice: Float = 0f,
    val minInclusive: Float? = null,
    val maxExclusive: Float? = null,
    val noPrice: Boolean = false
) {
    fun matches(price: Float): Boolean {
        if (noPrice) {
            return price == 0f
        }
        if (price <= 0f) {
            return false
        }

        val minMatches = minInclusive?.let { price >= it } ?: true
        val maxMatches = maxExclusive?.let { price < it } ?: true

        return minMatches && maxMatches
    }

    fun defaultLabel(): String {
        if (noPrice) {
            return "NO_PRICE"
        }

        val min = formatRangeBoundary(displayMinPrice)
        val max = maxExclusive?.let { formatRangeBoundary(it) }

        return if (max != null) "$min ~ $max" else "$min+"
    }

    private fun formatRangeBoundary(value: Float): String {
        // Whole values print without decimals; others are formatted to two places and then
        // trimmed, so 12.5 becomes 12.50 and then 12.5 in a locale using a dot.
        if (value % 1f == 0f) {
            return value.toInt().toString()
        }

        return String.format(Locale.getDefault(), "%.2f", value)
            .trimEnd('0')
            .trimEnd('.')
    }
}
