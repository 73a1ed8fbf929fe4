package com.torlenor.wardrobe.ui.common.adapters

/**
 * 可选项目接口
 */
interface SelectableItem {
    /**
     * 项目ID
     */
    val id: Long
    
    /**
     * 项目名称（用于显示）
     */
    val displayName: String
}
