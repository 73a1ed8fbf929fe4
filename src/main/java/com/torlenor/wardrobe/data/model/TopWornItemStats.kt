package com.torlenor.wardrobe.data.model

/**
 * Row of WearLogDao.getTopWornItems / getTopWornMatches: an item (or match) ID, its name and its
 * wear count.
 */
data class TopWornItemStats(
    val itemID: Long,
    val itemName: String?,
    val wearCount: Int
)
