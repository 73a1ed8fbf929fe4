package com.torlenor.wardrobe.ui.common.actionsheet

/**
 * 底部菜单选项数据类
 */
data class ActionSheetOption(
    val iconResId: Int,           // 图标资源ID
    val title: String,            // 标题文本
    val isDangerous: Boolean = false,  // 是否为危险操作（删除等）
    val action: (() -> Unit)? = null   // 点击回调
)
