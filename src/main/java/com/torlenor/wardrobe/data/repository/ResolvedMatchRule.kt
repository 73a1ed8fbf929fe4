/*
 * Bundles a match rule with its resolved fixed items and categories, and turns the selected
 * categories into comma-joined tokens.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchRuleModel
import com.torlenor.wardrobe.data.model.SubClassModel

/**
 * 解析后的搭配规则
 */
data class ResolvedMatchRule(
    val rule: MatchRuleModel,
    val fixedItems: List<ItemModel>,
    val classModels: List<ClassModel>,
    val subClassModels: List<SubClassModel>,
    val allRelatedClassModels: List<ClassModel>
) {
    /** 必选服饰ID列表 */
    fun getFixedItemIds(): List<Long> = fixedItems.map { it.ID }

    /** 选中分类字符串：分类ID与“分类ID-子分类ID”，以逗号分隔 */
    fun toCategorySelectionString(): String {
        val categories = mutableListOf<String>()
        categories.addAll(classModels.map { it.ID.toString() })
        // Example: classes 3 and 5 plus subclass 7 of class 2 give "3,5,2-7"; with nothing
        // selected the result is an empty string.
        categories.addAll(subClassModels.map { "${it.classID}-${it.ID}" })
        return categories.joinToString(",")
    }
}
