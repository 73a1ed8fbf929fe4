/*
 * Holds one attribute's id, its position within the section and its visibility.
 */
package com.torlenor.wardrobe.ui.itemdetail.config

data class ItemDetailItemConfig(
    val itemId: Int,
    val displayOrder: Int,
    val displayMode: ItemDetailDisplayMode
)
