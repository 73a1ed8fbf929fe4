/*
 * A batch category change: a clear flag, or class and sub-class IDs defaulting to 0.
 */
package com.torlenor.wardrobe.data.model

data class BatchCategoryUpdate(
    val shouldClear: Boolean,
    val classId: Long = 0,
    val subClassId: Long = 0
)
