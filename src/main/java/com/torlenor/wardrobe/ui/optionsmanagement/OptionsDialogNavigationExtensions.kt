/*
 * Handles a back or close request from a fragment. It first tries its NavController's navigateUp,
 * treating any lookup or navigation failure as no navigation. Otherwise it dismisses the enclosing
 * DialogFragment and returns whether either step acted.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController

fun Fragment.tryNavigateUpOrDismissOptionsDialog(): Boolean {
    val didNavigateUp = runCatching { findNavController() }.getOrNull()
        ?.runCatching { navigateUp() }?.getOrDefault(false) == true
    if (didNavigateUp) {
        return true
    }
    val parent = parentFragment
    val dialogFragment = when (parent) {
        is androidx.navigation.fragment.NavHostFragment -> parent.parentFragment as? androidx.fragment.app.DialogFragment
        else -> parent as? androidx.fragment.app.DialogFragment
    }
    if (dialogFragment != null) {
        dialogFragment.dismiss()
        return true
    }
    return false
}
