package com.torlenor.wardrobe.data.model

/**
 * 季节佩戴统计
 */
data class SeasonWearStats(
    val season: String,
    val wearCount: Int
)
