/*
 * Reports the result of saving remark images on the main thread: it hides the progress dialog,
 * then either appends the saved paths to the shown images or says that none were saved.
 */
package com.torlenor.wardrobe.ui.matchdetail

import android.widget.Toast
import com.torlenor.wardrobe.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MatchDetailFragment.showRemarkImagesSavedResult(
    savedImagePaths: List<String>,
    currentImages: List<String>
) {
    withContext(Dispatchers.Main) {
        hideProgressDialog()
        // An empty list means nothing was saved, so the images are left unchanged.
        if (savedImagePaths.isNotEmpty()) {
            // This builds a new list: two current images plus three saved paths gives five, in
            // that order.
            val updatedImages = currentImages.toMutableList().apply {
                addAll(savedImagePaths)
            }
            updateRemarkImages(updatedImages)
            Toast.makeText(
                requireContext(),
                getString(R.string.leftovers_remark_images_added, savedImagePaths.size),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            Toast.makeText(
                requireContext(),
                getString(R.string.leftovers_no_image_saved),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
