package com.torlenor.wardrobe.ui.optionsmanagement.model

/**
 * 选项管理页面分组段落数据模型。
 *
 * - [sectionTitle]：可为 null
 * - [sectionId]：分组标识
 * - [items]：分组内的项目
 */
data class OptionsSection(
    val sectionId: String,
    val sectionTitle: String? = null,
    val items: List<OptionsManagementItem>
)
