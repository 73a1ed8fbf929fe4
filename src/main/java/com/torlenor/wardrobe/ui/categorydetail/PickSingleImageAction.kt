/*
 * Starts a single-image pick through the given picker helper, as a reusable function object.
 */
package com.torlenor.wardrobe.ui.categorydetail

import com.torlenor.wardrobe.utils.ImagePickerHelper

internal object PickSingleImageAction : (ImagePickerHelper) -> Unit {
    override fun invoke(imagePicker: ImagePickerHelper) {
        imagePicker.pickSingleImage()
    }
}
