/*
 * Describes one filter entry (everything, a class, or a subclass) and derives from the most
 * specific model a key used for diffing and selection.
 */
package com.torlenor.wardrobe.ui.itemselection

import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.SubClassModel

data class CategoryItem(
    val name: String,
    val classModel: ClassModel? = null,
    val subClassModel: SubClassModel? = null
) {
    val stableKey: String
        get() = when {
            // The prefixes keep a subclass and a class with equal IDs apart, for example
            // "subcategory:7" versus "category:7".
            subClassModel != null -> "subcategory:${subClassModel.ID}"
            classModel != null -> "category:${classModel.ID}"
            else -> ALL_KEY
        }

    companion object {
        const val ALL_KEY = "all"
    }
}
