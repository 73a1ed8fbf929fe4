/*
 * Each call to run delivers the processing-images string to the progress callback, if one was
 * supplied; a null callback makes run a no-op.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import com.torlenor.wardrobe.R

internal class ProcessWithLocalEngineSecondProgress(
    private val progressCallback: ((String) -> Unit)?,
    private val context: Context
) {
    fun run() {
        progressCallback?.invoke(context.getString(R.string.item_flow_processing_images))
    }
}
