/*
 * A size-detail batch either covers exactly one class and subclass pair (Single) or spans several
 * (Mixed).
 */
package com.torlenor.wardrobe.utils

sealed class SizeDetailBatchScope {
    data class Single(
        val classId: Long,
        val subClassId: Long
    ) : SizeDetailBatchScope()

    data object Mixed : SizeDetailBatchScope()
}
