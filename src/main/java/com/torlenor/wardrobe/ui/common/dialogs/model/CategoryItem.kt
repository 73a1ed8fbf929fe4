/*
 * Sealed base for main and sub category items with selection state.
 */
package com.torlenor.wardrobe.ui.common.dialogs.model

/**
 * 分类项基类
 */
sealed class CategoryItem {
    abstract val id: Long
    abstract val name: String
    abstract var isSelected: Boolean
}
