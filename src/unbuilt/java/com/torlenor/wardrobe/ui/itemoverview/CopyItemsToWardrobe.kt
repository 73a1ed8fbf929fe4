/*
 * Copies the selected items into another wardrobe inside the view model's coroutine scope. The
 * outcome is reported through onComplete, which receives a success flag and a localized message.
 */
package com.torlenor.wardrobe.ui.itemoverview

import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import kotlinx.coroutines.launch

fun ItemOverviewViewModel.copyItemsToWardrobe(itemIds: Collection<Long>, targetWardrobeId: Long, onComplete: (Boolean, String) -> Unit) {
    viewModelScope.launch {
        if (itemIds.isEmpty()) {
            onComplete(false, localizedString(context, R.string.core_remaining_select_items_first))
            return@launch
        }
        // A wardrobe id of zero or below is rejected here, before any repository call is made.
        if (targetWardrobeId <= 0L) {
            onComplete(false, localizedString(context, R.string.core_remaining_select_target_wardrobe))
            return@launch
        }

        when (val result = itemRepository.copyItemsToWardrobe(itemIds, targetWardrobeId)) {
            is DataResult.Success -> {
                // The items are reloaded before success is reported, and result.data is passed as
                // the format argument of the copied message.
                loadAllItems()
                onComplete(true, localizedString(context, R.string.core_remaining_items_copied, result.data))
            }
            is DataResult.Error -> onComplete(false, localizedString(context, R.string.core_remaining_copy_to_wardrobe_retry))
            is DataResult.Loading -> {}
        }
    }
}
