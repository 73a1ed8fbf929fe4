/*
 * On each run call, posts the processing-images string to the progress callback, and skips it
 * silently when the callback is null.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import com.torlenor.wardrobe.R

internal class ProcessWithLocalEngineFirstProgress(private val progressCallback: ((String) -> Unit)?, private val context: Context) {
    fun run() {
        progressCallback?.invoke(context.getString(R.string.item_flow_processing_images))
    }
}
