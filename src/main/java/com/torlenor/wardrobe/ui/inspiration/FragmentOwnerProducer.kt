/*
 * Returns the same fragment it was built with on every call.
 */
package com.torlenor.wardrobe.ui.inspiration

import androidx.fragment.app.Fragment

private class FragmentOwnerProducer(
    private val thisViewModels: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment = thisViewModels
}
