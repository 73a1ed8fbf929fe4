/*
 * Sorts category statistics by the idx of the ClassModel whose id equals their categoryId, so that
 * statistics follow the order of the supplied classes.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.CategoryStatistics
import com.torlenor.wardrobe.data.model.ClassModel

/** 分类统计流比较器（按 idx 排序） */
class CategoryStatisticsFlowComparator(
    private val classes: List<ClassModel>,
) : Comparator<CategoryStatistics> {
    override fun compare(
        a: CategoryStatistics,
        b: CategoryStatistics,
    ): Int {
        // An unmatched category gets Long.MAX_VALUE and goes last. Two unmatched categories
        // compare as 0, so a stable sort keeps their input order.
        val aIdx = classes.find { it.id == a.categoryId }?.idx ?: Long.MAX_VALUE
        val bIdx = classes.find { it.id == b.categoryId }?.idx ?: Long.MAX_VALUE
        return compareValues(aIdx, bIdx)
    }
}
