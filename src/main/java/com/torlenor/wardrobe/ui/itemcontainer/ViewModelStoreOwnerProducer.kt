/*
 * Adapts a fragment producer into a ViewModelStoreOwner producer, calling it again on each
 * invocation.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelStoreOwnerProducer(
    private val ownerProducer: () -> Fragment,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
