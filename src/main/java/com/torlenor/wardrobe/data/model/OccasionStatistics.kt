package com.torlenor.wardrobe.data.model

/**
 * Usage statistics grouped by occasion, including system built-in labels.
 */
data class OccasionStatistics(
    val occasionId: Long,
    val occasionName: String,
    val itemCount: Int,
    val totalPrice: Float,
    override val systemKey: String? = null,
) : SystemKeyedDisplay
