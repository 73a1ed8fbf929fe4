/*
 * Moves the selected items to a class and an optional subclass with a single repository call
 * inside the view model scope. It then reports a success flag and a localized message through
 * onComplete.
 */
package com.torlenor.wardrobe.ui.itemoverview

import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import kotlinx.coroutines.launch

fun ItemOverviewViewModel.moveItemsToCategory(itemIds: Collection<Long>, classId: Long, subClassId: Long?, onComplete: (Boolean, String) -> Unit) {
    viewModelScope.launch {
        if (itemIds.isEmpty()) {
            onComplete(false, localizedString(context, R.string.core_remaining_select_items_first))
            return@launch
        }
        // A Loading result triggers no action, so onComplete is never called in that case; an
        // Error result reports the retry message.
        when (val result = itemRepository.moveItemsToCategory(itemIds, classId, subClassId)) {
            is DataResult.Success -> {
                loadAllItems()
                onComplete(true, localizedString(context, R.string.core_remaining_items_moved, result.data))
            }
            is DataResult.Error -> onComplete(false, localizedString(context, R.string.core_remaining_move_items_retry))
            is DataResult.Loading -> {}
        }
    }
}
