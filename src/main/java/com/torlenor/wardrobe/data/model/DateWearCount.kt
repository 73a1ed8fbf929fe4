package com.torlenor.wardrobe.data.model

/**
 * 穿搭计数结果类
 */
data class DateWearCount(
    val date: String,
    val count: Int
)
