/*
 * Function object that starts multi-image picking on the helper it is invoked with, passing 30.
 */
package com.torlenor.wardrobe.ui.wardrobe

import com.torlenor.wardrobe.utils.ImagePickerHelper

internal object PickMultipleImagesAction : (ImagePickerHelper) -> Unit {
    override fun invoke(helper: ImagePickerHelper) {
        helper.pickMultipleImages(30)
    }
}
