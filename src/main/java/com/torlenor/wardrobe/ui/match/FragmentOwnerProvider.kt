package com.torlenor.wardrobe.ui.match

import androidx.fragment.app.Fragment

internal class FragmentOwnerProvider<T>(
    val fragment: T
) : () -> T where T : Fragment {
    /**
     * Always returns the fragment given at construction.
     */
    override fun invoke(): T = fragment
}
