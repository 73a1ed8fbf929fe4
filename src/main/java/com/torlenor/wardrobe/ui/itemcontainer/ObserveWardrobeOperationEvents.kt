/*
 * Suspends and collects the view model's wardrobe operation events while the calling coroutine
 * runs, turning each event into navigation, a message or an error.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import androidx.navigation.fragment.findNavController

internal suspend fun ItemContainerFragment.observeWardrobeOperationEvents() {
    viewModel.wardrobeOperationEvents.collect { event: ItemContainerViewModel.WardrobeOperationEvent ->
        when (event) {
            is ItemContainerViewModel.WardrobeOperationEvent.MoveSucceeded -> {
                // A successful move navigates up only when the event reports empty; otherwise
                // nothing happens.
                if (event.isEmpty) {
                    findNavController().navigateUp()
                }
            }

            is ItemContainerViewModel.WardrobeOperationEvent.CopySucceeded -> showMessage(event.message)
            is ItemContainerViewModel.WardrobeOperationEvent.Failed -> showError(event.message)
        }
    }
}
