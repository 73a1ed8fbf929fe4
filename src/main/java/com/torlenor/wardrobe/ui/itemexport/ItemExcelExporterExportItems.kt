/*
 * Builds an Excel workbook with one sheet per wardrobe. For each wardrobe, the code loads its
 * items and adds wear statistics and a per-wear price to each item. It then sorts the items and
 * turns them into a header row and data rows. All sheets are finished in memory before one file is
 * written under the app cache. The metadata cache and the set of used sheet names are shared by
 * every wardrobe, so lookups and name clashes span the whole workbook.
 */
package com.torlenor.wardrobe.ui.itemexport

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.model.WardrobeModel
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.CurrencyManager
import com.torlenor.wardrobe.ui.itemexport.ItemExcelExporter.ExportItemData
import com.torlenor.wardrobe.ui.itemexport.ItemExcelExporter.ExportMetadataCache
import com.torlenor.wardrobe.ui.itemexport.ItemExcelExporter.ExportSheet
import com.torlenor.wardrobe.ui.itemexport.ItemExcelExporter.XlsxPackageWriter
import java.io.File
import java.util.Date

/** 按衣橱导出衣物信息，每个衣橱对应一个工作表，返回生成的 Excel 文件。 */
internal suspend fun ItemExcelExporter.exportItemsToFile(
    selectedPropertyCodes: List<String>,
    wardrobes: List<WardrobeModel>,
    sortType: SortType,
    imageQuality: ItemExportImageQuality
): File {
    val exportProperties = ItemExportProperty.exportProperties(selectedPropertyCodes)
    // Image options are read from the raw codes, apart from the property list, and passed on to
    // buildRows.
    val exportMoreImages = selectedPropertyCodes.contains(ItemExportProperty.MORE_IMAGES.code)
    val exportRemarkImages = selectedPropertyCodes.contains(ItemExportProperty.REMARK_IMAGES.code)
    val metadataCache = ExportMetadataCache()
    val currencySymbol = CurrencyManager.getInstance(context).getCurrentCurrencySymbol()
    // One set is shared across all wardrobes, so each uniqueSheetName call sees every name already
    // taken.
    val usedSheetNames = linkedSetOf<String>()
    val exportSheets = wardrobes.map { wardrobe ->
        val displayName = context.localizedSystemName(wardrobe).ifBlank { context.localizedString(R.string.title_wardrobe) }
        val sheetName = displayName.cleanSheetName().uniqueSheetName(usedSheetNames)
        val items = itemDao.getByWardrobeID(wardrobe.ID)
        val exportItems = items.map { item ->
            val wearCount = wearLogDao.getDistinctWearDaysByItem(item.ID) + item.manualCount.toInt()
            val lastWearDate = wearLogDao.getLastWearDateByItem(item.ID).orEmpty()
            val matchCount = parseIdList(item.match).size
            // Zero wears keeps the full price; otherwise, e.g. price 300 over 4 wears gives 75.
            val unitPrice = if (wearCount > 0) item.price / wearCount else item.price
            val colorIds = parseIdList(item.color)
            ExportItemData(
                item = item,
                wearCount = wearCount,
                lastWearDate = lastWearDate,
                relatedMatchCount = matchCount,
                unitPrice = unitPrice,
                colorIds = colorIds
            )
        }
        val sortedItems = exportItems.sortRows(sortType)
        val headers = exportProperties.map { it.headerTitle(currencySymbol) }
        // buildRows may return several rows for one item, so the item rows are flattened into the
        // sheet's row list.
        val rows = sortedItems.flatMap {
            it.buildRows(exportProperties, metadataCache, imageQuality, exportMoreImages, exportRemarkImages)
        }
        ExportSheet(
            sheetName = sheetName,
            title = displayName,
            headers = headers,
            rows = rows
        )
    }

    // The exports folder in the cache directory is created on first use.
    val exportDir = File(context.cacheDir, "exports").apply {
        if (!exists()) {
            mkdirs()
        }
    }
    // Cleanup runs before the new file is named and written.
    cleanupOldExports(exportDir)
    val file = File(
        exportDir,
        context.localizedString(R.string.ui_export_file_name, fileDateFormatter.format(Date()))
    )
    // Every sheet is already built here, so the workbook is written in a single pass.
    XlsxPackageWriter(file, exportSheets).write()
    return file
}
