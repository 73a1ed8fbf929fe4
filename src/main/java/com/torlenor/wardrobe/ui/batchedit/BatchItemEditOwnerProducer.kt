/*
 * Produces the ViewModelStoreOwner by casting the wrapped producer's result; a result of any other
 * type throws ClassCastException.
 */
package com.torlenor.wardrobe.ui.batchedit

import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

class BatchItemEditOwnerProducer(
    private val ownerProducer: Function0<Any?>
) : Lambda<ViewModelStoreOwner>(0), Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer() as ViewModelStoreOwner
    }
}
