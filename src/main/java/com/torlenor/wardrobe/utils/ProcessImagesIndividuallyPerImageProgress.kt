/*
 * Wraps a string callback so that every message it receives is replaced by a progress string built
 * from this image's position and the image count.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import android.graphics.Bitmap
import com.torlenor.wardrobe.R

internal class ProcessImagesIndividuallyPerImageProgress(
    private val callback: (String) -> Unit,
    private val context: Context,
    private val index: Int,
    private val originImages: List<Bitmap>
) : (String) -> Unit {
    /**
     * The incoming text is ignored; for index 0 of 3 images, the string is formatted with 1 and 3.
     */
    override fun invoke(unused: String) {
        callback(
            context.getString(
                R.string.remaining_processing_image_progress,
                index + 1,
                originImages.size
            )
        )
    }
}
