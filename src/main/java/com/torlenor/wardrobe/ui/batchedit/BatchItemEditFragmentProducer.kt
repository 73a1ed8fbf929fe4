/*
 * Producer that always returns the fragment it was constructed with.
 */
package com.torlenor.wardrobe.ui.batchedit

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

class BatchItemEditFragmentProducer(
    private val thisViewModels: Fragment
) : Lambda<Fragment>(0), Function0<Fragment> {
    override fun invoke(): Fragment {
        return thisViewModels
    }
}
