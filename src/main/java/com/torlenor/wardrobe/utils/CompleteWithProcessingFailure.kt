/*
 * Sends the image-processing-failed message to the optional error callback, then falls back to
 * passing the original images to completion.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import android.graphics.Bitmap
import com.torlenor.wardrobe.R

private fun completeWithProcessingFailure(
    errorCallback: ((String) -> Unit)?,
    context: Context,
    completion: (List<Bitmap>) -> Unit,
    originImages: List<Bitmap>,
) {
    errorCallback?.invoke(context.getString(R.string.item_flow_image_processing_failed))
    completion(originImages)
}
