package com.torlenor.wardrobe.data.model

/**
 * 分类佩戴统计
 */
data class CategoryWearStats(
    val classID: Long,
    val className: String?,
    val wearCount: Int
)
