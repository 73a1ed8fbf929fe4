package com.torlenor.wardrobe.data.model

/**
 * 颜色佩戴统计
 */
data class ColorWearStats(
    val color: String,
    val wearCount: Int
)
