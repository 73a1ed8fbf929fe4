/*
 * Holds the main and sub category items picked in a dialog and turns them into a count, a
 * comma-separated id string and display names. Both lists default to empty, so an unfilled result
 * reports no selection, a count of zero and an empty string. Main items come before sub items in
 * both the string and the name list.
 */
package com.torlenor.wardrobe.ui.common.dialogs.model

/**
 * 分类选择结果数据类
 * 包含选中的主分类和子分类信息
 */
data class CategorySelectionResult(
    val selectedMainCategories: List<MainCategoryItem> = emptyList(),
    val selectedSubCategories: List<SubCategoryItem> = emptyList()
) {
    /**
     * 检查是否有选中的分类
     */
    fun hasSelection(): Boolean = selectedMainCategories.isNotEmpty() || selectedSubCategories.isNotEmpty()
    
    /**
     * 获取选中项总数
     */
    fun getSelectionCount(): Int = selectedMainCategories.size + selectedSubCategories.size
    
    /**
     * 获取所有选中项的分类字符串格式（逗号分隔）
     * 格式：
     * - 主分类：classId
     * - 子分类：parentClassId-subClassId
     */
    fun toSelectionString(): String {
        val selectionList = mutableListOf<String>()
        
        // 添加选中的主分类
        selectedMainCategories.forEach { mainCategory ->
            selectionList.add(mainCategory.id.toString())
        }
        
        // 添加选中的子分类（使用父分类ID-子分类ID格式）
        selectedSubCategories.forEach { subCategory ->
            selectionList.add("${subCategory.parentClassId}-${subCategory.id}")
        }
        
        // For main category 3 and sub category 5 under parent 2 this yields "3,2-5"; an empty
        // selection yields an empty string.
        return selectionList.joinToString(",")
    }
    
    /**
     * 获取所有选中项的显示名称列表
     */
    fun toDisplayNames(): List<String> {
        val displayNames = mutableListOf<String>()
        
        // 添加选中的主分类名称
        selectedMainCategories.forEach { mainCategory ->
            displayNames.add(mainCategory.name)
        }
        
        // 添加选中的子分类名称（父分类名称非空时带父分类前缀）
        selectedSubCategories.forEach { subCategory ->
            val parentName = getMainCategoryName(subCategory.parentClassId)
            // An empty parent name falls back to the bare sub name, so no leading dash appears.
            displayNames.add(if (parentName.isNotEmpty()) "$parentName-${subCategory.name}" else subCategory.name)
        }
        
        return displayNames
    }
    
    /**
     * 辅助方法：获取主分类名称（当前总是返回空字符串）
     */
    private fun getMainCategoryName(classId: Long): String {
        return ""
    }
}
