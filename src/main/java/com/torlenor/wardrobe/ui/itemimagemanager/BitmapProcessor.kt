/*
 * Removes the background from one bitmap and shows each progress message in the fragment's
 * progress dialog.
 */
package com.torlenor.wardrobe.ui.itemimagemanager

import android.content.Context
import android.graphics.Bitmap

import com.torlenor.wardrobe.utils.BackgroundRemovalUtil

internal class BitmapProcessor(
    private val bitmap: Bitmap,
    private val appContext: Context,
    private val fragment: ItemImageManagerFragment
) {
    suspend fun process(): Bitmap {
        // Progress callbacks are moved to the UI thread. They are dropped when the fragment has no
        // activity or its binding is null.
        return BackgroundRemovalUtil.forceProcessImage(bitmap, appContext) { message ->
            fragment.activity?.runOnUiThread {
                if (fragment._binding != null) {
                    fragment.progressDialog?.setMessage(message)
                }
            }
        }
    }
}
