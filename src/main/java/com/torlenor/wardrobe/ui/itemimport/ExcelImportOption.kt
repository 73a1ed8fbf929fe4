package com.torlenor.wardrobe.ui.itemimport

/** 将 Excel 中的名称解析为数据库主键时使用的展示选项。 */
data class ExcelImportOption(
    val displayValue: String,
    val primaryId: Long,
    val secondaryId: Long = 0L
)
