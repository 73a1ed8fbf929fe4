/*
 * Returns the view model store of the lazily resolved owner, which is resolved on the first call
 * only.
 */
package com.torlenor.wardrobe.ui.itemoverview

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelStoreProvider(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
