/*
 * Pending field value; by default it is NO_CHANGE, with a null raw value and empty text.
 */
package com.torlenor.wardrobe.ui.batchedit

data class BatchEditValue(
    val state: BatchEditValueState = BatchEditValueState.NO_CHANGE,
    val rawValue: Any? = null,
    val displayText: String = ""
)
