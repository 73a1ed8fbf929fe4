/*
 * Holds the cap on how many technical images can be picked.
 */
package com.torlenor.wardrobe.ui.inspiration

object InspirationConstants {
    // 技法图片选择上限
    const val TECHNICAL_IMAGE_PICK_LIMIT = 999
}
