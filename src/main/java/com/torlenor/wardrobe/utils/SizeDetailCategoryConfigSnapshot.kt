/*
 * An immutable value that pairs a class and subclass id with an ordered list of string keys and an
 * inheritParent flag.
 */
package com.torlenor.wardrobe.utils

data class SizeDetailCategoryConfigSnapshot(
    val classId: Long,
    val subClassId: Long,
    val inheritParent: Boolean,
    val keys: List<String>
)
