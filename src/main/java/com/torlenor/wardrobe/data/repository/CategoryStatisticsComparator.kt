/*
 * Sorts category statistics by the idx of the ClassModel whose id matches their categoryId, so
 * statistics follow the order of the supplied classes.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.CategoryStatistics
import com.torlenor.wardrobe.data.model.ClassModel

class CategoryStatisticsComparator(
    private val classes: List<ClassModel>,
) : Comparator<CategoryStatistics> {
    override fun compare(
        a: CategoryStatistics,
        b: CategoryStatistics,
    ): Int {
        // A category with no matching class gets Long.MAX_VALUE and sorts after matched ones, so
        // idx 3 against a missing class gives a negative result. Each lookup scans the list
        // linearly.
        val aIdx = classes.find { it.id == a.categoryId }?.idx ?: Long.MAX_VALUE
        val bIdx = classes.find { it.id == b.categoryId }?.idx ?: Long.MAX_VALUE
        return compareValues(aIdx, bIdx)
    }
}
