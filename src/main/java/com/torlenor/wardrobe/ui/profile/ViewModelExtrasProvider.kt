/*
 * Supplies the CreationExtras used when creating a view model by trying three sources in turn.
 */
package com.torlenor.wardrobe.ui.profile

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy

class ViewModelExtrasProvider(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    /**
     * The caller's producer wins if it is given and returns non-null. Otherwise the owner's
     * default extras are used if the owner has a default factory, and otherwise
     * CreationExtras.Empty. Reading ownerDelegate.value creates the lazy owner.
     */
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: (ownerDelegate.value as? HasDefaultViewModelProviderFactory)
            ?.defaultViewModelCreationExtras ?: CreationExtras.Empty
}
