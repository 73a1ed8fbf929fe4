package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

/**
 * 后台颜色转换
 */
class ColorHexAsync(
    private val converter: ItemDataConverter,
    private val item: ItemModel
) {
    /**
     * Delegates to safeConvertToColorHex, so the color is never converted on this path without
     * that wrapper.
     */
    suspend operator fun invoke(): String = converter.safeConvertToColorHex(item.color)
}
