/*
 * Reports a failed remark image save by hiding the progress dialog and showing a short failure
 * toast.
 */
package com.torlenor.wardrobe.ui.matchdetail

import android.widget.Toast
import com.torlenor.wardrobe.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MatchDetailFragment.showRemarkImagesSaveFailed() {
    // The dialog and toast need the main thread, so callers may run this elsewhere.
    withContext(Dispatchers.Main) {
        hideProgressDialog()
        Toast.makeText(
            requireContext(),
            getString(R.string.ui_operation_failed),
            Toast.LENGTH_SHORT
        ).show()
    }
}
