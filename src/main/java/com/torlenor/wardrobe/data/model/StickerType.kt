/*
 * Maps each sticker kind to a fixed integer code; unknown codes become IMAGE.
 */
package com.torlenor.wardrobe.data.model

enum class StickerType(val value: Int) {
    ITEM(0),
    IMAGE(1),
    TEXT(2),
    MARK(3);

    companion object {
        fun fromValue(value: Int): StickerType {
            return values().find { it.value == value } ?: IMAGE
        }
    }
}
