/*
 * Wraps a sub class model as a selectable item that carries its parent class id; a null model name
 * reads as empty.
 */
package com.torlenor.wardrobe.ui.common.dialogs.model

import com.torlenor.wardrobe.data.model.SubClassModel

/**
 * 子分类项
 * 基于SubClass实体类实现
 */
data class SubCategoryItem(
    val subClassModel: SubClassModel,
    val parentClassId: Long,
    override var isSelected: Boolean = false
) : CategoryItem() {
    override val id: Long
        get() = subClassModel.ID
    
    override val name: String
        get() = subClassModel.name ?: ""
}
