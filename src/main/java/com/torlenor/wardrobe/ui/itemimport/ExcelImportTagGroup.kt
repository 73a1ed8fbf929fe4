/*
 * Pairs one tag type with the tags grouped under it for the import.
 */
package com.torlenor.wardrobe.ui.itemimport

import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.data.model.TagTypeModel

data class ExcelImportTagGroup(
    val type: TagTypeModel,
    val tags: List<TagModel>
)
