/*
 * Shows a short toast built from a format string with allowedCount inserted as its argument.
 */
package com.torlenor.wardrobe.ui.matchdetail

import android.widget.Toast
import com.torlenor.wardrobe.R

private fun MatchDetailFragment.showPartialSaveToast(allowedCount: Int) {
    Toast.makeText(
        requireContext(),
        getString(R.string.leftovers_image_limit_partial_save, allowedCount),
        Toast.LENGTH_SHORT
    ).show()
}
