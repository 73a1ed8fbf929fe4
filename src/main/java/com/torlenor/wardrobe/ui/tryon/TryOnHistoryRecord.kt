/*
 * Holds one saved try-on result: job number, image file path, creation time, owner, wardrobe and
 * the optional item selection, and is Serializable.
 */
package com.torlenor.wardrobe.ui.tryon

import java.io.Serializable

data class TryOnHistoryRecord(
    val jobNo: String,
    val imagePath: String,
    val createdAt: Long,
    val ownerUserId: String,
    val wardrobeId: Long,
    val mode: Int = -1,
    val topItemId: Long = 0L,
    val bottomItemId: Long = 0L,
    val dressItemId: Long = 0L
) : Serializable {

    // Mode 0 pairs a separate top with a bottom.
    val hasSeparateItemPair: Boolean
        get() {
            // Both ids must be positive, since 0 is the default for an unset item.
            return mode == 0 &&
                topItemId > 0L &&
                bottomItemId > 0L
        }
}
