/*
 * Returns the wrapped fragment on every call, as a () -> Fragment value.
 */
package com.torlenor.wardrobe.ui.calendar

import androidx.fragment.app.Fragment

class CalendarFragmentViewModelsDefault(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
