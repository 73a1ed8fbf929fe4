/*
 * Saves a picked image and makes it the main image, redrawing and persisting the change. A toast
 * reports a save that returns no name.
 */
package com.torlenor.wardrobe.ui.inspiration

import android.net.Uri
import android.widget.Toast
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.ImageStorageUtils

internal suspend fun InspirationDetailFragment.pickMainImage(uri: Uri) {
    val savedName = ImageStorageUtils.saveInspirationImageFromUri(requireContext(), uri)
    // Null and blank names both count as failure, and the current image stays unchanged.
    if (savedName.isNullOrBlank()) {
        Toast.makeText(requireContext(), R.string.remaining_image_save_failed, Toast.LENGTH_SHORT).show()
    } else {
        currentImageName = savedName
        renderMainImage()
        persistCurrentChange()
    }
}
