/*
 * Turns class and item lists into per-category item counts and price totals.
 * buildCategoryStatistics receives the uncategorized items as a separate list and puts them first
 * under ID -1, while buildCategoryStatisticsFlow filters trashed and memory items itself and then
 * sorts its result. Prices are summed as Double and narrowed to Float.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.CategoryStatistics
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.localization.localizedString

private fun ClassRepository.buildCategoryStatistics(
    classes: List<ClassModel>,
    items: List<ItemModel>,
    uncategorizedItems: List<ItemModel>,
): List<CategoryStatistics> {
    val statisticsResult = ArrayList<CategoryStatistics>()

    // The uncategorized entry is added only when such items exist, so an empty list yields no -1
    // row.
    if (uncategorizedItems.isNotEmpty()) {
        statisticsResult.add(
            CategoryStatistics(
                categoryId = -1,
                categoryName = context.localizedString(R.string.builtin_category_uncategorized),
                itemCount = uncategorizedItems.size,
                totalPrice = uncategorizedItems.sumOf { it.price.toDouble() }.toFloat(),
                systemKey = null,
            ),
        )
    }

    // Items whose classID matches no class in classes are not counted in any entry.
    val itemsByCategory = items.groupBy { it.classID }

    // Every class gets an entry even if it has no items, in which case count and total are 0.
    classes.forEach { categoryClass ->
        val classItems = itemsByCategory[categoryClass.ID].orEmpty()

        // A null or blank class name falls back to the localized unnamed-category string.
        statisticsResult.add(
            CategoryStatistics(
                categoryId = categoryClass.ID,
                categoryName = categoryClass.name?.takeIf { it.isNotBlank() }
                    ?: context.localizedString(R.string.ui_unnamed_category),
                itemCount = classItems.size,
                totalPrice = classItems.sumOf { it.price.toDouble() }.toFloat(),
                systemKey = categoryClass.systemKey,
            ),
        )
    }

    return statisticsResult
}

/** 由分类列表与物品列表构建分类统计列表 */
private fun buildCategoryStatisticsFlow(
    classes: List<ClassModel>,
    items: List<ItemModel>,
): List<CategoryStatistics> =
    buildList {
        // 仅统计不在回收站、且不属于回忆的物品
        val statisticsItems =
            items.filter { item ->
                !item.trash && !item.memory
            }
        val classIdToItems = statisticsItems.groupBy { it.classID }

        classes.forEach { classModel ->
            val classItems = classIdToItems[classModel.id] ?: emptyList()
            val count = classItems.size
            // For two items priced 10.5 and 4.5 in this class, count is 2 and the total is 15.0.
            val value = classItems.sumOf { it.price.toDouble() }.toFloat()
            add(
                CategoryStatistics(
                    categoryId = classModel.id,
                    categoryName = classModel.name ?: "未命名分类",
                    itemCount = count,
                    totalPrice = value,
                    systemKey = classModel.systemKey,
                ),
            )
        }
        // Lists of zero or one entry need no sorting.
        if (size > 1) {
            sortWith(CategoryStatisticsFlowComparator(classes))
        }
    }
