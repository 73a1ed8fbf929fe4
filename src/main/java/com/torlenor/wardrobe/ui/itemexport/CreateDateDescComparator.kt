/*
 * Sorts export rows so the newest item creation date comes first.
 */
package com.torlenor.wardrobe.ui.itemexport

import kotlin.comparisons.compareValues

internal class CreateDateDescComparator<T> : java.util.Comparator<ItemExcelExporter.ExportItemData> {
    override fun compare(a: ItemExcelExporter.ExportItemData, b: ItemExcelExporter.ExportItemData): Int {
        // Swapping the arguments gives descending order, so null dates, which compareValues ranks
        // lowest, sort last.
        return compareValues(b.item.createDate, a.item.createDate)
    }
}
