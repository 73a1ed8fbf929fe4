package com.torlenor.wardrobe.ui.itemimport

/** 恢复的衣柜选择只保留仍可用的衣柜；没有恢复值时选择全部可用衣柜。 */
fun resolveExcelImportWardrobeSelection(
    availableWardrobeIds: Set<Long>,
    restoredWardrobeIds: Set<Long>?
): Set<Long> = restoredWardrobeIds
    ?.intersect(availableWardrobeIds)
    ?: availableWardrobeIds

/** 初始化完成前保存恢复的选择，之后保存当前选择。 */
fun excelImportWardrobeSelectionToSave(
    initialized: Boolean,
    selectedWardrobeIds: Set<Long>,
    restoredWardrobeIds: Set<Long>?
): Set<Long>? = if (initialized) selectedWardrobeIds else restoredWardrobeIds
