package com.torlenor.wardrobe.ui.inspiration.model

import com.torlenor.wardrobe.data.model.InspirationModel

/**
 * 灵感分组渲染模型
 */
data class InspirationSectionUiModel(
    val collectionId: Long,
    val title: String,
    val inspirations: List<InspirationModel>,
    val isUncategorized: Boolean = false
)
