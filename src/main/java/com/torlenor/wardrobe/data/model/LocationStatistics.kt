package com.torlenor.wardrobe.data.model

/**
 * 位置统计数据类
 * 用于存储位置的统计信息
 */
data class LocationStatistics(
    /** 位置ID */
    val locationId: Long,
    
    /** 位置名称 */
    val locationName: String,
    
    /** 该位置下的衣物数量 */
    val itemCount: Int,
    
    /** 该位置下衣物的总价格 */
    val totalPrice: Float,

    /** 父级ID */
    val parentId: Long = 0L,

    /** 是否包含子位置 */
    val hasChildren: Boolean = false,

    /** 包含的位置ID列表 */
    val includedLocationIds: List<Long> = emptyList(),

    /** 是否直接挂载物品 */
    val isDirectEntry: Boolean = false
    ,
    override val systemKey: String? = null
) : SystemKeyedDisplay
