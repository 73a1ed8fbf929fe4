/*
 * Chooses the factory for creating view models. The owner's default factory is used when it offers
 * one, else the fragment's own default.
 */
package com.torlenor.wardrobe.ui.inspiration

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelFactoryProducer(
    private val thisViewModels: Fragment,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Reading value resolves the lazy owner once; later calls reuse it.
        val hasFactory = owner.value
        return if (hasFactory is HasDefaultViewModelProviderFactory) {
            hasFactory.defaultViewModelProviderFactory
        } else {
            thisViewModels.defaultViewModelProviderFactory
        }
    }
}
