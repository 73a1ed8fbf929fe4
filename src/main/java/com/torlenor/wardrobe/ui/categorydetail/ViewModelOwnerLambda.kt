/*
 * Calls the given producer on every invocation; nothing is cached here.
 */
package com.torlenor.wardrobe.ui.categorydetail

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelOwnerLambda(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
