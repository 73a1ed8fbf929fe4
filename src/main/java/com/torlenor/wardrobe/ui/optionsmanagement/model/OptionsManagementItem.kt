package com.torlenor.wardrobe.ui.optionsmanagement.model

import com.torlenor.wardrobe.ui.profile.model.BackgroundType

/**
 * 选项管理页面项目数据模型（纯 UI 数据结构）。
 *
 * [backgroundType] 决定卡片背景样式（详见 BackgroundType 注释）。
 */
data class OptionsManagementItem(
    val id: String,
    val titleRes: Int,
    val count: Int,
    val iconRes: Int,
    val type: OptionsType,
    val backgroundType: BackgroundType = BackgroundType.SINGLE,
    val action: () -> Unit = {}
)
