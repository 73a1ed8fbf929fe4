package com.torlenor.wardrobe.ui.itemexport

/** 导出弹窗中的一个选项。 */
data class ExportSelectionOption(val id: String, val title: String)
