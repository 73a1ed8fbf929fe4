package com.torlenor.wardrobe.data.model

/**
 * 标签统计
 */
data class TagStatistics(
    val tagId: Long,
    val tagName: String,
    val tagTypeId: Long,          // 标签类型ID
    val itemCount: Int,           // 物品数量
    val totalPrice: Float,        // 总价
    override val systemKey: String? = null  // 系统键
) : SystemKeyedDisplay
