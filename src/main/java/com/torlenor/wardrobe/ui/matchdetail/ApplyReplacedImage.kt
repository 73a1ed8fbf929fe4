/*
 * Ends an image replacement by closing the progress dialog and then passing the file path on.
 */
package com.torlenor.wardrobe.ui.matchdetail

import android.widget.Toast
import com.torlenor.wardrobe.R

internal fun MatchDetailFragment.applyReplacedImage(tempFilePath: String?) {
    hideProgressDialog()
    // A null, empty or whitespace-only path means the save failed, so only a toast is shown.
    if (tempFilePath.isNullOrBlank()) {
        Toast.makeText(requireContext(), R.string.leftovers_image_save_failed, Toast.LENGTH_SHORT).show()
    } else {
        containerViewModel.updateMatchImage(requireContext(), tempFilePath)
    }
}
