package com.torlenor.wardrobe.ui.optionsmanagement

/**
 * 删除颜色的结果数据。
 */
data class ColorDeletionResult(
    val sourceColorId: Long,
    val replacementColorId: Long
)
