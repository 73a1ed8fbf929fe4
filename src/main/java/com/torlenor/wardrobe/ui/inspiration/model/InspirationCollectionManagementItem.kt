package com.torlenor.wardrobe.ui.inspiration.model

import com.torlenor.wardrobe.data.model.InspirationCollectionModel

/**
 * 收藏夹管理列表项
 */
data class InspirationCollectionManagementItem(
    val collection: InspirationCollectionModel,
    val inspirationCount: Int
)
