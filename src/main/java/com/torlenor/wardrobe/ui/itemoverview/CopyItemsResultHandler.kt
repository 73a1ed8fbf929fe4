/*
 * Reports a copy-to-wardrobe result as a toast and leaves selection mode on success, switching to
 * the UI thread itself.
 */
package com.torlenor.wardrobe.ui.itemoverview

import android.widget.Toast

/** Shows the result of copying items to a wardrobe. */
private class CopyItemsResultHandler(
    private val fragment: ItemOverviewFragment,
) : (Boolean, String) -> Unit {
    override fun invoke(success: Boolean, message: String) {
        // requireActivity throws when the fragment is detached, so stop here first.
        if (!fragment.isAdded) return

        fragment.requireActivity().runOnUiThread {
            // Checked again because the fragment may detach before this block runs.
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
