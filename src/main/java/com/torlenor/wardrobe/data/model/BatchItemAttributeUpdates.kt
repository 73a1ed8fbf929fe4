/*
 * Holds optional changes for a batch item edit, one per attribute, where null leaves that
 * attribute out. Season and temperature use their own update types and the rest use the generic
 * clear-or-value wrapper. Two derived flags report whether anything at all is set.
 */
package com.torlenor.wardrobe.data.model

data class BatchItemAttributeUpdates(
    val name: BatchFieldUpdate<String>? = null,
    val category: BatchCategoryUpdate? = null,
    val color: BatchFieldUpdate<String>? = null,
    val season: BatchSeasonUpdate? = null,
    val suitableTemperature: BatchTemperatureUpdate? = null,
    val location: BatchFieldUpdate<Long>? = null,
    val status: BatchFieldUpdate<Int>? = null,
    val brand: BatchFieldUpdate<Long>? = null,
    val price: BatchFieldUpdate<Float>? = null,
    val size: BatchFieldUpdate<String>? = null,
    val sizeDetails: BatchFieldUpdate<String>? = null,
    val link: BatchFieldUpdate<String>? = null,
    val purchaseDate: BatchFieldUpdate<Long>? = null,
    val quantity: BatchFieldUpdate<Long>? = null,
    val tags: BatchFieldUpdate<String>? = null,
    val remark: BatchFieldUpdate<String>? = null
) {
    // Status is not counted as an attribute change
    val hasAttributeChanges: Boolean
        get() = listOf(name, category, color, season, suitableTemperature, location, brand, price, size, sizeDetails, link, purchaseDate, quantity, tags, remark).any { it != null }

    /**
     * Same check with status added, so a status-only update is true here but false for
     * hasAttributeChanges.
     */
    val hasChanges: Boolean
        get() = listOf(name, category, color, season, suitableTemperature, location, status, brand, price, size, sizeDetails, link, purchaseDate, quantity, tags, remark).any { it != null }
}
