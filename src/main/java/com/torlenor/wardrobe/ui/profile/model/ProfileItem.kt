package com.torlenor.wardrobe.ui.profile.model

import androidx.annotation.DrawableRes

/**
 * 我的页面 Item 数据模型
 */
data class ProfileItem(
    val id: String,
    val title: String,                    // 标题
    val subtitle: String? = null,         // 副标题
    val rightText: String? = null,        // 右侧文字
    @DrawableRes val iconRes: Int,        // 图标资源
    val showArrow: Boolean = true,        // 显示箭头
    val showSwitch: Boolean = false,      // 显示开关
    val switchChecked: Boolean = false,   // 开关状态
    val backgroundType: BackgroundType = BackgroundType.SINGLE, // 背景类型
    val itemType: ProfileItemType = ProfileItemType.SETTING_ITEM, // 项类型
    val action: (() -> Unit)? = null,     // 点击回调
    val statisticsData: StatisticsData? = null // 统计数据
)
