/*
 * Toasts a move-to-wardrobe result, short on success and long on failure, and exits selection mode
 * after success.
 */
package com.torlenor.wardrobe.ui.itemoverview

import android.widget.Toast

/** Shows the result of moving items to a wardrobe. */
private class MoveItemsToWardrobeResultHandler(
    private val fragment: ItemOverviewFragment,
) : (Boolean, String) -> Unit {
    override fun invoke(success: Boolean, message: String) {
        // Skips all work once detached, since requireActivity would throw.
        if (!fragment.isAdded) return

        fragment.requireActivity().runOnUiThread {
            // Repeated because detaching can happen before this posted block runs.
            if (!fragment.isAdded) return@runOnUiThread
            Toast.makeText(
                fragment.requireContext(),
                message,
                if (success) Toast.LENGTH_SHORT else Toast.LENGTH_LONG,
            ).show()

            if (success) {
                fragment.exitSelectionMode()
            }
        }
    }
}
