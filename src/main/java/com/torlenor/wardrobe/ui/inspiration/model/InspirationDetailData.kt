package com.torlenor.wardrobe.ui.inspiration.model

import com.torlenor.wardrobe.data.model.InspirationCollectionModel
import com.torlenor.wardrobe.data.model.InspirationModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel

/**
 * 灵感详情数据包
 */
data class InspirationDetailData(
    val inspiration: InspirationModel?,
    val collections: List<InspirationCollectionModel>,
    val relatedItems: List<ItemModel>,
    val relatedMatches: List<MatchItemModel>,
    val wardrobeId: Long
)
