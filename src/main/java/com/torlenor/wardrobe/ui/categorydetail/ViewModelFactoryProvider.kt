/*
 * Supplies a ViewModelProvider.Factory on demand, as a function object that picks the factory from
 * a lazily resolved store owner.
 */
package com.torlenor.wardrobe.ui.categorydetail

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * 基于Fragment的工厂Provider
 */
private class ViewModelFactoryProvider(
    private val fragment: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        // The lazy owner is read only when a factory is requested, not when the provider is built.
        val owner = ownerDelegate.value

        // 优先使用owner的默认工厂
        return if (owner is HasDefaultViewModelProviderFactory) {
            // Use the owner's default factory, falling back to the fragment's own.
            owner.defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory
        } else {
            fragment.defaultViewModelProviderFactory
        }
    }
}
