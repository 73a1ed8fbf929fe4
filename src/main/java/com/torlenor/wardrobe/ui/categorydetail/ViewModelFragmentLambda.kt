/*
 * Returns the fragment it was built with each time it is invoked.
 */
package com.torlenor.wardrobe.ui.categorydetail

import androidx.fragment.app.Fragment

class ViewModelFragmentLambda(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
