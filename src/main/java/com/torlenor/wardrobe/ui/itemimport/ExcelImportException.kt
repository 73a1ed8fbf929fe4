package com.torlenor.wardrobe.ui.itemimport

/** Excel 导入解析或校验错误。 */
class ExcelImportException(message: String, cause: Throwable? = null) : Exception(message, cause)
