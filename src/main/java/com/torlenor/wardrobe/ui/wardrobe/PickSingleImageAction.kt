/*
 * Function object that starts single-image picking on whichever ImagePickerHelper it is invoked
 * with.
 */
package com.torlenor.wardrobe.ui.wardrobe

import com.torlenor.wardrobe.utils.ImagePickerHelper

internal object PickSingleImageAction : (ImagePickerHelper) -> Unit {
    override fun invoke(helper: ImagePickerHelper) {
        helper.pickSingleImage()
    }
}
