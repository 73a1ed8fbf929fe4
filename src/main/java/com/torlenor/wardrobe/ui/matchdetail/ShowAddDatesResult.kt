/*
 * Toasts the add-dates outcome: a failure shows the message inside a formatted string for longer,
 * and a success shows it unchanged briefly.
 */
package com.torlenor.wardrobe.ui.matchdetail

import android.widget.Toast
import com.torlenor.wardrobe.R

internal fun MatchDetailFragment.showAddDatesResult(success: Boolean, message: String) {
    if (!success) {
        Toast.makeText(
            requireContext(),
            getString(R.string.leftovers_delete_failed_detail, message),
            Toast.LENGTH_LONG
        ).show()
        return
    }

    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
}
