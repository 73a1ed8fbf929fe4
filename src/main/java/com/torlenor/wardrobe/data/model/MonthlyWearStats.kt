package com.torlenor.wardrobe.data.model

/**
 * 月度穿搭统计数据类
 *
 * 用于存储某个月的穿搭统计信息，包括：
 * - 月份
 * - 总穿搭次数
 * - 天数
 */
data class MonthlyWearStats(
    /** 月份 */
    val month: String,

    /** 该月总穿搭次数 */
    val count: Int,

    /** 该月天数 */
    val days: Int
)
