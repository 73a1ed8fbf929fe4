/*
 * Orders export rows ascending by the item's price, using compareValues, which puts nulls first.
 */
package com.torlenor.wardrobe.ui.itemexport

import com.torlenor.wardrobe.ui.itemexport.ItemExcelExporter.ExportItemData

class ExportItemPriceComparator : Comparator<ExportItemData> {
    override fun compare(a: ExportItemData, b: ExportItemData): Int = compareValues(a.item.price, b.item.price)
}
