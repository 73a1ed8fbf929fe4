/*
 * Function object that returns the activity's default view-model factory, read at each call rather
 * than at construction.
 */
package com.torlenor.wardrobe.ui.member

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProducer(
    private val activity: ComponentActivity,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
