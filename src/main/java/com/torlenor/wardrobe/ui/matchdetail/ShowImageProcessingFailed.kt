/*
 * Closes the progress dialog, then shows a short failure toast; the bitmap replacement failure
 * path calls it.
 */
package com.torlenor.wardrobe.ui.matchdetail

import android.widget.Toast
import com.torlenor.wardrobe.R

internal fun MatchDetailFragment.showImageProcessingFailed() {
    hideProgressDialog()
    Toast.makeText(requireContext(), R.string.leftovers_image_processing_failed, Toast.LENGTH_SHORT).show()
}
