/*
 * One editor row: a field, its pending value, and a section-start flag.
 */
package com.torlenor.wardrobe.ui.batchedit

data class BatchEditRow(
    val fieldId: BatchEditFieldId,
    val value: BatchEditValue,
    val startsSection: Boolean
)
