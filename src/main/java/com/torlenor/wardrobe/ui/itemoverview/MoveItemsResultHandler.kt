/*
 * Reports a move-to-category result as a toast, which stays longer on failure, and exits selection
 * mode only after success.
 */
package com.torlenor.wardrobe.ui.itemoverview

import android.widget.Toast

/** Shows the result of moving items to a category. */
private class MoveItemsResultHandler(
    private val fragment: ItemOverviewFragment,
) : (Boolean, String) -> Unit {
    override fun invoke(success: Boolean, message: String) {
        // This guards requireActivity, which throws if the fragment is detached.
        if (!fragment.isAdded) return

        fragment.requireActivity().runOnUiThread {
            // The fragment may detach before this block runs.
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
