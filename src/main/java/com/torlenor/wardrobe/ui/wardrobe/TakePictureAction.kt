/*
 * Callback that starts camera capture through the helper passed in when it is invoked.
 */
package com.torlenor.wardrobe.ui.wardrobe

import com.torlenor.wardrobe.utils.ImagePickerHelper

internal object TakePictureAction : (ImagePickerHelper) -> Unit {
    override fun invoke(helper: ImagePickerHelper) {
        helper.takePicture()
    }
}
