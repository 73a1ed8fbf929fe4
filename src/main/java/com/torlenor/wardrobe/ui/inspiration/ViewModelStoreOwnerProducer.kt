/*
 * Casts whatever the producer returns to a ViewModelStoreOwner; any other object makes the cast
 * throw.
 */
package com.torlenor.wardrobe.ui.inspiration

import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelStoreOwnerProducer(
    private val ownerProducer: () -> Any
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer() as ViewModelStoreOwner
}
