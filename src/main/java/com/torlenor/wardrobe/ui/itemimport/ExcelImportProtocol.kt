/*
 * Constants shared by the Excel import code: size, count and pixel limits for workbooks and
 * images, a marker and version string, the first data row and the field keys; REQUIRED_FIELDS
 * lists every field key except rating.
 */
package com.torlenor.wardrobe.ui.itemimport

/** Excel 导入协议常量。 */
object ExcelImportProtocol {
    /**
     * 200 × 1024 × 1024 = 209,715,200 bytes, the same hard limit ExcelImportActivity checks before
     * parsing.
     */
    const val MAX_WORKBOOK_BYTES = 200L * 1024L * 1024L
    const val MAX_UNCOMPRESSED_BYTES = 500L * 1024L * 1024L
    const val MAX_COLUMNS = 500
    const val MAX_ROWS_PER_SHEET = 1_000
    const val MAX_CELL_TEXT_LENGTH = 32_767
    const val MAX_IMAGES = 2_000
    const val MAX_IMAGE_BYTES = 20L * 1024L * 1024L
    const val MAX_IMAGE_PIXELS = 25_000_000L
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes, the same size above which ExcelImportActivity asks
     * for confirmation before parsing.
     */
    const val LARGE_WORKBOOK_BYTES = 100L * 1024L * 1024L
    const val MAX_FILES = 10_000

    const val MARKER = "com.torlenor.wardrobe.excel-import"
    const val VERSION = "2.0"

    const val FIRST_DATA_ROW = 5
    const val FIELD_IMAGE = "image"
    const val FIELD_ITEM_NAME = "item_name"
    const val FIELD_CATEGORY = "category"
    const val FIELD_COLORS = "colors"
    const val FIELD_LOCATION = "location"
    const val FIELD_BRAND = "brand"
    const val FIELD_PRICE = "price"
    const val FIELD_TEMPERATURE_MIN = "temperature_min"
    const val FIELD_TEMPERATURE_MAX = "temperature_max"
    const val FIELD_REMARK = "remark"
    const val FIELD_SEASONS = "seasons"
    const val FIELD_LINK = "link"
    const val FIELD_PURCHASE_DATE = "purchase_date"
    const val FIELD_QUANTITY = "quantity"
    const val FIELD_STATUS = "status"
    const val FIELD_RATING = "rating"
    val REQUIRED_FIELDS = setOf(
        FIELD_IMAGE, FIELD_ITEM_NAME, FIELD_CATEGORY, FIELD_LOCATION, FIELD_BRAND, FIELD_PRICE,
        FIELD_TEMPERATURE_MIN, FIELD_TEMPERATURE_MAX, FIELD_COLORS, FIELD_SEASONS, FIELD_LINK,
        FIELD_PURCHASE_DATE, FIELD_QUANTITY, FIELD_STATUS, FIELD_REMARK
    )
}
