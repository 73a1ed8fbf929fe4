package com.torlenor.wardrobe.data.model

/**
 * 每日穿着统计数据模型
 */
data class DailyWearStats(
    /**
     * 日期
     */
    val date: String,
    
    /**
     * 穿着道具数量
     */
    val itemCount: Int
)
