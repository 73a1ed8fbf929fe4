package com.torlenor.wardrobe.ui.inspiration.model

/**
 * 灵感缩略图渲染模型
 */
data class InspirationThumbnailUiModel(
    val id: Long,
    val imageName: String?,
    val canDelete: Boolean = false
)
