/*
 * Sends the too-large-image message to the optional error callback, then hands the original images
 * to completion even when no callback is given.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import android.graphics.Bitmap
import com.torlenor.wardrobe.R

private fun completeWithImageTooLarge(
    errorCallback: ((String) -> Unit)?,
    context: Context,
    completion: (List<Bitmap>) -> Unit,
    originImages: List<Bitmap>,
) {
    errorCallback?.invoke(context.getString(R.string.remaining_image_too_large))
    completion(originImages)
}
