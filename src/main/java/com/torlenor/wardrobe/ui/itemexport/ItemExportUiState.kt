/*
 * Holds item export state with these defaults: loading, no wardrobes chosen, every selectable
 * property code selected, RECENT_ADDED sort and MEDIUM image quality.
 */
package com.torlenor.wardrobe.ui.itemexport

import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.model.WardrobeModel

data class ItemExportUiState(
    val wardrobes: List<WardrobeModel> = emptyList(),
    val selectedWardrobeIds: List<Long> = emptyList(),
    val selectedPropertyCodes: List<String> = ItemExportProperty.defaultSelectedCodes,
    val sortType: SortType = SortType.RECENT_ADDED,
    val imageQuality: ItemExportImageQuality = ItemExportImageQuality.default,
    val isLoading: Boolean = true,
)
