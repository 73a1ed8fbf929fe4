/*
 * Supplies view model creation extras on demand. An explicit producer's result wins. Otherwise the
 * owner's default extras are used, or empty extras when the owner offers no defaults.
 */
package com.torlenor.wardrobe.ui.inspiration

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

private class CreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        extrasProducer?.invoke()?.also { return it }
        // The lazy owner is resolved only when no explicit extras were produced.
        val hasExtras = owner.value
        return if (hasExtras is HasDefaultViewModelProviderFactory) {
            hasExtras.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    }
}
