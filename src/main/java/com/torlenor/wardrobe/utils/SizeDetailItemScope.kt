/*
 * Immutable class and subclass id pair that batch scope resolution compares.
 */
package com.torlenor.wardrobe.utils

data class SizeDetailItemScope(
    val classId: Long,
    val subClassId: Long
)
