package com.torlenor.wardrobe.data.location

/**
 * 衣橱内一项收纳位置树结构问题。
 *
 * 该对象描述的是结构事实，不为其绑定修复、展示或持久化方案。
 *
 * @property type 问题类型。
 * @property locationID 发现问题的位置 ID。
 * @property relatedLocationID 与问题相关的另一个位置 ID；不适用时为 0。
 */
data class LocationTreeIssue(
    val type: LocationTreeIssueType,
    val locationID: Long,
    val relatedLocationID: Long = 0
)
