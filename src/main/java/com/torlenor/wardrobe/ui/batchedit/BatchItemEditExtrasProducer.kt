/*
 * Supplies CreationExtras: the given producer's result when it yields non-null. Otherwise it uses
 * the owner's default extras, or CreationExtras.Empty if the owner has no defaults.
 */
package com.torlenor.wardrobe.ui.batchedit

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy
import kotlin.jvm.internal.Lambda

class BatchItemEditExtrasProducer(
    private val extrasProducer: Function0<CreationExtras?>?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Lambda<CreationExtras>(0), Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // A producer that returns null also falls through to the owner branch.
        return extrasProducer?.invoke() ?: (ownerDelegate.value.let { owner ->
            if (owner is HasDefaultViewModelProviderFactory)
                owner.defaultViewModelCreationExtras
            else
                CreationExtras.Empty
        })
    }
}
