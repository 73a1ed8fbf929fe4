/*
 * Orders export rows ascending by the combined wear count computed for each item during export.
 */
package com.torlenor.wardrobe.ui.itemexport

import com.torlenor.wardrobe.ui.itemexport.ItemExcelExporter.ExportItemData

class ExportItemWearCountComparator : Comparator<ExportItemData> {
    override fun compare(a: ExportItemData, b: ExportItemData): Int = compareValues(a.wearCount, b.wearCount)
}
