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

    // The uncategorized entry, id -1, is added only when such items exist and always precedes the
    // real categories.
    if (uncategorizedItems.isNotEmpty()) {
        statisticsResult.add(
            CategoryStatistics(
                categoryId = -1,
                categoryName = context.localizedString(R.string.builtin_category_uncategorized),
                itemCount = uncategorizedItems.size,
                totalValue = uncategorizedItems.sumOf { it.price.toDouble() }.toFloat(),
                systemKey = null,
            ),
        )
    }

    // Grouping once avoids rescanning all items per class; classes with no items still get an
    // entry with count 0 and total 0.
    val itemsByCategory = items.groupBy { it.classID }

    classes.forEach { categoryClass ->
        val classItems = itemsByCategory[categoryClass.ID].orEmpty()

        statisticsResult.add(
            CategoryStatistics(
                categoryId = categoryClass.ID,
                categoryName = categoryClass.name?.takeIf { it.isNotBlank() }
                    ?: context.localizedString(R.string.ui_unnamed_category),
                itemCount = classItems.size,
                totalValue = classItems.sumOf { it.price.toDouble() }.toFloat(),
                systemKey = categoryClass.systemKey,
            ),
        )
    }

    return statisticsResult
}
