/*
 * Function object that always returns the fragment it was built with.
 */
package com.torlenor.wardrobe.ui.itemoverview

import androidx.fragment.app.Fragment

private class ViewModelFragmentProvider(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
