/*
 * Supplies the base adapter with each category's categoryName and itemCount through two overrides.
 * The three click callbacks pass straight through, and the plain item click is optional.
 */
package com.torlenor.wardrobe.ui.optionsmanagement.adapter

import com.torlenor.wardrobe.data.model.CategoryStatistics
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementAdapter

/**
 * 品类管理适配器
 * 使用基类实现统一格式
 */
class CategoryManagementAdapter(
    onItemClick: ((CategoryStatistics) -> Unit)? = null,
    onEditClick: (CategoryStatistics) -> Unit,
    onDeleteClick: (CategoryStatistics) -> Unit
) : BaseManagementAdapter<CategoryStatistics>(onItemClick, onEditClick, onDeleteClick) {
    
    override fun getItemName(item: CategoryStatistics): String = item.categoryName
    
    override fun getItemCount(item: CategoryStatistics): Int = item.itemCount
}
