/*
 * Passes the original image list straight to the completion callback.
 */
package com.torlenor.wardrobe.utils

import android.graphics.Bitmap

private inline fun completeWithOriginImages(
    completion: (List<Bitmap>) -> Unit,
    originImages: List<Bitmap>,
) {
    completion(originImages)
}
