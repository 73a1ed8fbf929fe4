/*
 * Returns the same stored fragment on every call, acting as a no-argument owner producer.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import androidx.fragment.app.Fragment

private class FragmentOwnerProducer(
    private val thisViewModels: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment {
        return thisViewModels
    }
}
