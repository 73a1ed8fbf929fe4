package com.torlenor.wardrobe.ui.profile.model

// 背景类型
enum class BackgroundType {
    /**
     * The decoration treats SINGLE and BOTTOM as group ends and adds bottom spacing after them.
     */
    SINGLE,   // 单独一项
    TOP,      // 组中的第一项
    MIDDLE,   // 组中的中间项
    BOTTOM    // 组中的最后一项
}
