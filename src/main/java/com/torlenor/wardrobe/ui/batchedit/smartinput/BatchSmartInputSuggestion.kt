/*
 * Holds one batch-edit suggestion: the target field, an untyped raw value, the display and source
 * text, and a confidence.
 */
package com.torlenor.wardrobe.ui.batchedit.smartinput

import com.torlenor.wardrobe.ui.batchedit.BatchEditFieldId

data class BatchSmartInputSuggestion(
    val fieldId: BatchEditFieldId,
    val rawValue: Any?,
    val displayText: String,
    val sourceText: String,
    val confidence: Float,
)
