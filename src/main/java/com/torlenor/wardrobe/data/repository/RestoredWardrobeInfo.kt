/*
 * Per-wardrobe restore counts; RestoreDeletedWardrobeResult sums the item, class and match counts.
 */
package com.torlenor.wardrobe.data.repository

data class RestoredWardrobeInfo(
    val wardrobeId: Long,
    val name: String,
    val itemCount: Int,
    val classCount: Int,
    val matchCount: Int,
    val relatedRowCount: Int
)
