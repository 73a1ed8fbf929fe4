/*
 * Sends the remaining-image-too-large error string through the helper's error notifier.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.R

internal fun reportRemainingImageTooLarge(helper: ImagePickerHelper) {
    helper.notifyError(R.string.remaining_image_too_large)
}
