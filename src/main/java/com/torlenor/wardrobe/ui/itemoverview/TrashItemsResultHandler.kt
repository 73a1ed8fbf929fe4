/*
 * Toasts the outcome of trashing selected items and clears selection mode after success; failures
 * stay on screen longer.
 */
package com.torlenor.wardrobe.ui.itemoverview

import android.widget.Toast

/** Shows the result of moving selected items to the trash. */
private class TrashItemsResultHandler(
    private val fragment: ItemOverviewFragment,
) : (Boolean, String) -> Unit {
    override fun invoke(success: Boolean, message: String) {
        // Returns early because requireActivity throws when the fragment is detached.
        if (!fragment.isAdded) return

        fragment.requireActivity().runOnUiThread {
            // Checked again, since detaching may happen before this block runs.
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
