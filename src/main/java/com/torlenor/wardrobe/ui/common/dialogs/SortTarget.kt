package com.torlenor.wardrobe.ui.common.dialogs

/**
 * 排序目标类型枚举
 */
enum class SortTarget {
    /**
     * Each target has its own option list in getSortOptions.
     */
    HOME_PAGE,      // 主页排序
    MATCH,          // 搭配排序
    ITEM_OVERVIEW,  // 物品总览排序
    MATCH_OVERVIEW  // 搭配总览排序
}
