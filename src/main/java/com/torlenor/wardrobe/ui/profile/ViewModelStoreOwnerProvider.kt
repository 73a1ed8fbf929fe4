/*
 * Wraps a function that produces an owner and calls it again on each invoke, without caching the
 * owner.
 */
package com.torlenor.wardrobe.ui.profile

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProvider(private val ownerProducer: () -> ViewModelStoreOwner) :
    () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
