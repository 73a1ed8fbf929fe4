package com.torlenor.wardrobe.data.model

/**
 * 子分类统计
 */
data class SubCategoryStatistics(
    val subCategoryId: Long,
    val subCategoryName: String,
    val categoryId: Long,         // 分类ID
    val itemCount: Int,           // 物品数量
    val totalPrice: Float,        // 总价
    override val systemKey: String? = null  // 系统键
) : SystemKeyedDisplay
