/*
 * Starts a multi-image pick through the given picker, capped at 30 selections.
 */
package com.torlenor.wardrobe.ui.categorydetail

import com.torlenor.wardrobe.utils.ImagePickerHelper

internal object PickMultipleImagesAction : (ImagePickerHelper) -> Unit {
    override fun invoke(imagePicker: ImagePickerHelper) {
        imagePicker.pickMultipleImages(maxSelectNum = 30)
    }
}
