package com.torlenor.wardrobe.ui.match

import androidx.lifecycle.ViewModelStoreOwner

private class StoreOwnerProvider(
    private val ownerProducer: () -> Any
) : () -> ViewModelStoreOwner {
    /**
     * The cast is unchecked and throws ClassCastException if the producer returns something that
     * is not a ViewModelStoreOwner.
     */
    override fun invoke(): ViewModelStoreOwner = ownerProducer() as ViewModelStoreOwner
}
