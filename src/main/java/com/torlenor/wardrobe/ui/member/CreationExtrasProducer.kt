/*
 * Supplies view-model creation extras: a non-null producer's result is always used, otherwise the
 * activity's default extras are returned.
 */
package com.torlenor.wardrobe.ui.member

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: return activity.defaultViewModelCreationExtras
    }
}
