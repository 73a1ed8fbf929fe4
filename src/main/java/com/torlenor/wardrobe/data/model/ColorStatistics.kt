package com.torlenor.wardrobe.data.model

/**
 * 颜色统计数据模型
 * 用于颜色统计功能，包含每个颜色的总价格和道具数量
 */
data class ColorStatistics(
    /**
     * 颜色ID
     */
    val colorId: Long,
    
    /**
     * 颜色名称
     */
    val colorName: String,
    
    /**
     * 颜色十六进制值
     */
    val colorHex: String?,
    
    /**
     * 道具数量
     */
    val itemCount: Int,
    
    /**
     * 总价格
     */
    val totalPrice: Float,

    override val systemKey: String? = null
) : SystemKeyedDisplay
