/*
 * Refines any given export-row ordering by breaking its ties with descending item id.
 */
package com.torlenor.wardrobe.ui.itemexport

import kotlin.comparisons.compareValues

internal class CreateDateThenIdDescComparator<T>(
    private val previous: Comparator<ItemExcelExporter.ExportItemData>
) : Comparator<ItemExcelExporter.ExportItemData> {
    override fun compare(a: ItemExcelExporter.ExportItemData, b: ItemExcelExporter.ExportItemData): Int {
        val previousCompare = previous.compare(a, b)
        if (previousCompare != 0) {
            return previousCompare
        }
        // Ties go to the higher id first, e.g. 7 before 3.
        return compareValues(b.item.id, a.item.id)
    }
}
