/*
 * Pairs a class id with a sub-class id for a batch category value.
 */
package com.torlenor.wardrobe.ui.batchedit

data class BatchCategoryRaw(
    val classId: Long,
    val subClassId: Long
)
