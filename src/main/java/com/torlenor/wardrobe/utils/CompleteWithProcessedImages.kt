/*
 * Passes the processed image list straight to the completion callback.
 */
package com.torlenor.wardrobe.utils

import android.graphics.Bitmap

private inline fun completeWithProcessedImages(
    completion: (List<Bitmap>) -> Unit,
    processedImages: List<Bitmap>,
) {
    completion(processedImages)
}
