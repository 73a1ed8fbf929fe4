/*
 * Sets the progress dialog message to this image's one-based position among images, doing nothing
 * when no dialog exists; the string argument is ignored.
 */
package com.torlenor.wardrobe.ui.categorydetail

import android.graphics.Bitmap
import com.torlenor.wardrobe.R

internal class ImageProgressCallback(
    private val fragment: CategoryDetailFragment,
    private val index: Int,
    private val images: List<Bitmap>
) : (String) -> Unit {
    override fun invoke(it: String) {
        fragment.progressDialog?.setMessage(
            fragment.getString(R.string.item_flow_processing_image_progress, index + 1, images.size)
        )
    }
}
