package com.torlenor.wardrobe.data.model

/**
 * 标签类型统计
 */
data class TagTypeStatistics(
    val tagTypeId: Long,
    val tagTypeName: String,
    val itemCount: Int,           // 物品数量
    val totalPrice: Float,        // 总价
    override val systemKey: String? = null  // 系统键
) : SystemKeyedDisplay
