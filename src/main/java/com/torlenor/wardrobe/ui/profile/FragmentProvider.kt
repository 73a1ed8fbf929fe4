/*
 * Wraps one Fragment as a no-argument function that returns that same instance on every call.
 */
package com.torlenor.wardrobe.ui.profile

import androidx.fragment.app.Fragment

class FragmentProvider(
    private val thisViewModels: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment = thisViewModels
}
