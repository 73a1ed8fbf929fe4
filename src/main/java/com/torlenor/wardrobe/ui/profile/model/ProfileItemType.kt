package com.torlenor.wardrobe.ui.profile.model

// Item类型
enum class ProfileItemType {
    /**
     * Adding a constant forces a new branch in the decoration's exhaustive when.
     */
    STATISTICS,      // 统计数据项
    SETTING_ITEM,    // 设置项
    VERSION          // 版本号项
}
