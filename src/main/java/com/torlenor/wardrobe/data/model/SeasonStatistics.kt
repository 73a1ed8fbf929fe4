package com.torlenor.wardrobe.data.model

/**
 * 季节统计数据模型
 * @param seasonValue 季节值
 * @param seasonName 季节名称
 * @param itemCount 该季节物品数量
 * @param totalPrice 该季节物品总价
 */
data class SeasonStatistics(
    val seasonValue: Long,
    val seasonName: String,
    val itemCount: Int,
    val totalPrice: Float
)
