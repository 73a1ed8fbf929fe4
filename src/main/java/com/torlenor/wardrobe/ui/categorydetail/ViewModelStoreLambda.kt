/*
 * Returns the ViewModelStore of the lazily resolved owner, resolving the owner on first
 * invocation.
 */
package com.torlenor.wardrobe.ui.categorydetail

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

import kotlin.Lazy

class ViewModelStoreLambda(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
