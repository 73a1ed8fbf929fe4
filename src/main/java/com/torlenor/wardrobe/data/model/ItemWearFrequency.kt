/*
 * Pairs an item's ID and optional name with its wear count.
 */
package com.torlenor.wardrobe.data.model

data class ItemWearFrequency(
    val itemID: Long,
    val itemName: String?,
    val wearCount: Int
)
