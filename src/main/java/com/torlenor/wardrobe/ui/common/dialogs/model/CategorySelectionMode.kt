package com.torlenor.wardrobe.ui.common.dialogs.model

/**
 * 选择模式枚举
 */
enum class CategorySelectionMode {
    /**
     * Each mode corresponds to a result type in this package.
     */
    SINGLE,     // 单选模式
    MULTIPLE    // 多选模式
}
