/*
 * Bundles one wardrobe with the option lists available to an item import, where size and tag
 * choices are each grouped under their tag type.
 */
package com.torlenor.wardrobe.ui.itemimport

import com.torlenor.wardrobe.data.model.ColorModel
import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.data.model.WardrobeModel

data class ExcelImportWardrobeSnapshot(
    val wardrobe: WardrobeModel,
    val categoryOptions: List<ExcelImportOption>,
    val locationOptions: List<ExcelImportOption>,
    val brands: List<ItemBrandModel>,
    val colors: List<ColorModel>,
    val sizeGroups: List<ExcelImportTagGroup>,
    val tagGroups: List<ExcelImportTagGroup>
)
