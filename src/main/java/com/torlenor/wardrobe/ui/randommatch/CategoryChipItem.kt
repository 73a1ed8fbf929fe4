/*
 * Value type pairing a key and label with a class id, plus an optional subclass id and system key.
 */
package com.torlenor.wardrobe.ui.randommatch

data class CategoryChipItem(
    val key: String,
    val label: String,
    val classId: Long,
    val subClassId: Long? = null,
    val systemKey: String? = null
)
