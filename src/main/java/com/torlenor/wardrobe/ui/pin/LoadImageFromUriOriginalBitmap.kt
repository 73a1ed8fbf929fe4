/*
 * Loads a URI's bitmap at full size through ImageUtils, passing on a null result.
 */
package com.torlenor.wardrobe.ui.pin

import android.graphics.Bitmap
import android.net.Uri

import com.torlenor.wardrobe.utils.ImageUtils

/** 加载 URI 为原图。 */
internal fun loadImageFromUriOriginalBitmap(activity: PinEditorActivity, uri: Uri): Bitmap? {
    return ImageUtils.loadBitmapFromUri(activity, uri)
}
