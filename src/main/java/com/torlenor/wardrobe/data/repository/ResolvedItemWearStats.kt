package com.torlenor.wardrobe.data.repository

/**
 * 解析后的衣物穿着统计
 */
data class ResolvedItemWearStats(
    val wearDays: Int,
    val avgPrice: Float
)
