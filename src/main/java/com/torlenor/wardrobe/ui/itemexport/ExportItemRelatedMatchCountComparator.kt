/*
 * Orders export rows ascending by how many related matches each item has, with fewer matches
 * first.
 */
package com.torlenor.wardrobe.ui.itemexport

import com.torlenor.wardrobe.ui.itemexport.ItemExcelExporter.ExportItemData

class ExportItemRelatedMatchCountComparator : Comparator<ExportItemData> {
    override fun compare(a: ExportItemData, b: ExportItemData): Int = compareValues(a.relatedMatchCount, b.relatedMatchCount)
}
