/*
 * Starts camera capture through the given picker helper, as a reusable function object.
 */
package com.torlenor.wardrobe.ui.categorydetail

import com.torlenor.wardrobe.utils.ImagePickerHelper

internal object TakePictureAction : (ImagePickerHelper) -> Unit {
    override fun invoke(imagePicker: ImagePickerHelper) {
        imagePicker.takePicture()
    }
}
