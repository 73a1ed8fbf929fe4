/*
 * Pairs a detail-page section's numeric id with its order, its display mode and its item configs.
 */
package com.torlenor.wardrobe.ui.itemdetail.config

/**
 * 详情页某个分区的展示配置。
 *
 * displayOrder：分区顺序。
 * displayMode：分区的展示方式。
 * itemConfigs：分区内子项的配置，默认为空。
 */
data class ItemDetailSectionConfig(
    val sectionId: Int,
    val displayOrder: Int,
    val displayMode: ItemDetailDisplayMode,
    val itemConfigs: List<ItemDetailItemConfig> = emptyList()
) {
    /**
     * The type is looked up again on every read, and it is null when sectionId matches no enum
     * entry.
     */
    val sectionType: ItemDetailSectionType?
        get() = ItemDetailSectionType.fromId(sectionId)
}
