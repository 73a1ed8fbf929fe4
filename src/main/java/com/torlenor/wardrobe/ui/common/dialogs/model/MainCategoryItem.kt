/*
 * Wraps a class model as a selectable, expandable main category that owns a mutable list of sub
 * category items. Its id and name come from the model, with a null name read as empty, and its
 * helpers read or reset the isSelected flag of each child.
 */
package com.torlenor.wardrobe.ui.common.dialogs.model

import com.torlenor.wardrobe.data.model.ClassModel

/**
 * 主分类项
 * 基于Class实体类实现
 */
data class MainCategoryItem(
    val classModel: ClassModel,
    val subCategories: MutableList<SubCategoryItem> = mutableListOf(),
    var isExpanded: Boolean = false,
    override var isSelected: Boolean = false
) : CategoryItem() {
    override val id: Long
        get() = classModel.ID
    
    override val name: String
        get() = classModel.name ?: ""
    
    /**
     * 获取选中的子分类列表
     */
    fun getSelectedSubCategories(): List<SubCategoryItem> {
        return subCategories.filter { it.isSelected }
    }
    
    /**
     * 是否有子分类被选中
     */
    fun hasSelectedSubCategories(): Boolean {
        return subCategories.any { it.isSelected }
    }
    
    /**
     * 清空所有子分类的选中状态
     */
    fun clearSubCategorySelections() {
        subCategories.forEach { it.isSelected = false }
    }
}
