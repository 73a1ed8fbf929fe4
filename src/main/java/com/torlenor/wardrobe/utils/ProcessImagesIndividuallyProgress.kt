/*
 * Sends the processing-images string to an optional progress callback each time run is called, and
 * does nothing when the callback is null.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import com.torlenor.wardrobe.R

internal class ProcessImagesIndividuallyProgress(
    private val perImageProgress: ((String) -> Unit)?,
    private val context: Context
) {
    fun run() {
        perImageProgress?.invoke(context.getString(R.string.item_flow_processing_images))
    }
}
