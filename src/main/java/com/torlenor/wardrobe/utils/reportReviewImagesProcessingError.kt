/*
 * Sends the generic review-images processing error through the helper's error notifier.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.R

internal fun reportReviewImagesProcessingError(helper: ImagePickerHelper) {
    helper.notifyError(R.string.review_images_processing_error)
}
