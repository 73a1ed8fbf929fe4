package com.torlenor.wardrobe.data.model

/**
 * 价格范围统计数据模型
 * @param rangeId 范围ID
 * @param rangeName 范围名称
 * @param itemCount 在此范围内的物品数量
 * @param totalPrice 在此范围内的物品总价
 */
data class PriceRangeStatistics(
    val rangeId: Int,
    val rangeName: String,
    val itemCount: Int,
    val totalPrice: Float
)
