package com.torlenor.wardrobe.ui.common.dialogs.model

import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.SubClassModel

/**
 * 多选结果数据类
 */
data class CategoryMultipleSelectionResult(
    val selectionString: String,                     // 选择字符串
    val selectedMainClassModels: List<ClassModel>,   // 选中的主分类实体列表
    val selectedSubClassModels: List<SubClassModel>, // 选中的子分类实体列表
    val allRelatedClassModels: List<ClassModel>,    // 所有相关的分类实体（包含子分类关联的主分类）
    val displayNames: List<String>                   // 选中项的显示名称列表
)
