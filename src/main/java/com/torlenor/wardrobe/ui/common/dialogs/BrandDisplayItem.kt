/*
 * Models the rows of a brand list, where selectable brand entries are mixed with titled section
 * headers.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import com.torlenor.wardrobe.data.model.ItemBrandModel

sealed class BrandDisplayItem(val type: BrandItemType) {
    /**
     * isSelected defaults to false, so a brand row starts out unselected.
     */
    data class BrandItem(
        val brand: ItemBrandModel,
        val isSelected: Boolean = false
    ) : BrandDisplayItem(BrandItemType.BRAND_ITEM)

    data class SectionHeader(val title: String) : BrandDisplayItem(BrandItemType.SECTION_HEADER)
}
