package com.torlenor.wardrobe.ui.optionsmanagement

/**
 * 删除颜色前的准备数据。
 */
data class ColorDeletionPreparation(
    val sourceColorId: Long,
    val itemCount: Int
)
