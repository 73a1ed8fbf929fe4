/*
 * Holds one spreadsheet row prepared for import into a wardrobe: its cell values, image files,
 * error and warning messages, and the built item. Whether a row is selected starts out equal to
 * whether it is valid, but can be changed later.
 */
package com.torlenor.wardrobe.ui.itemimport

import com.torlenor.wardrobe.data.model.ItemModel
import java.io.File

data class ExcelImportRow(
    val wardrobeId: Long,
    val wardrobeName: String,
    val sheetName: String,
    val rowNumber: Int,
    val values: Map<String, String>,
    val imageFiles: List<File>,
    val containsFormula: Boolean,
    val errorMessages: List<String>,
    val warningMessages: List<String>,
    val item: ItemModel?,
    var selected: Boolean = errorMessages.isEmpty() && item != null,
    var multiValueEdited: Boolean = false,
    var skipAutomaticColorDetection: Boolean = false
) {
    /**
     * Uses the same test as the default for selected, but is recomputed each time, so it can
     * differ after selected is changed.
     */
    val isValid: Boolean
        get() = errorMessages.isEmpty() && item != null

    /**
     * Warnings affect neither validity nor the default selection.
     */
    val hasWarnings: Boolean
        get() = warningMessages.isNotEmpty()
}
