/*
 * Loads the image behind one URI as a bitmap by handing it, with fixed values, to
 * ImageUtils.compressImage.
 */
package com.torlenor.wardrobe.ui.itemimagemanager

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.torlenor.wardrobe.utils.ImageUtils

internal class SourceBitmapLoader(
    private val appContext: Context,
    private val uri: Uri
) {
    fun load(): Bitmap? {
        // The result may be null, which callers must handle.
        return ImageUtils.compressImage(
            appContext,
            uri,
            1920,
            1920,
            0L
        )
    }
}
