/*
 * Orders export rows ascending by the item's classID, using compareValues, which puts nulls first.
 */
package com.torlenor.wardrobe.ui.itemexport

import com.torlenor.wardrobe.ui.itemexport.ItemExcelExporter.ExportItemData

class ExportItemClassIdComparator : Comparator<ExportItemData> {
    override fun compare(a: ExportItemData, b: ExportItemData): Int = compareValues(a.item.classID, b.item.classID)
}
