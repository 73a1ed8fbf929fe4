/*
 * Does the same dialog update as the callback class but takes no argument: index 0 with 3 images
 * shows 1 and 3.
 */
package com.torlenor.wardrobe.ui.categorydetail

import android.graphics.Bitmap
import com.torlenor.wardrobe.R

internal class ImageProgressUpdater(
    private val fragment: CategoryDetailFragment,
    private val index: Int,
    private val images: List<Bitmap>
) {
    fun update() {
        fragment.progressDialog?.setMessage(
            fragment.getString(R.string.item_flow_processing_image_progress, index + 1, images.size)
        )
    }
}
