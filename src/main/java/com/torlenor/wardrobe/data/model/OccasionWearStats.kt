package com.torlenor.wardrobe.data.model

/**
 * 场合佩戴统计
 */
data class OccasionWearStats(
    val occasionID: Long,
    val wearCount: Int
)
