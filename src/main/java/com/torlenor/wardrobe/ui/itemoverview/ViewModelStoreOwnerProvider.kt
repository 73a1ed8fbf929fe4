/*
 * Returns a view model store owner by calling the wrapped producer on every invocation.
 */
package com.torlenor.wardrobe.ui.itemoverview

import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelStoreOwnerProvider(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
