/*
 * Moves each selected item to the trash with one repository call per id and counts the failures.
 * onComplete is called only after every id has been tried.
 */
package com.torlenor.wardrobe.ui.itemoverview

import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import kotlinx.coroutines.launch

fun ItemOverviewViewModel.moveItemsToTrash(itemIds: Collection<Long>, onComplete: (Boolean, String) -> Unit) {
    viewModelScope.launch {
        if (itemIds.isEmpty()) {
            onComplete(false, localizedString(context, R.string.core_remaining_select_items_first))
            return@launch
        }

        var failedCount = 0
        // A failed call does not stop the loop, so the remaining ids are still tried.
        itemIds.forEach { itemId ->
            if (itemRepository.moveToTrash(itemId) is DataResult.Error) {
                failedCount += 1
            }
        }

        // The item list is reloaded only when no call failed; for example, 5 ids with 2 errors
        // report failure with a count of 2.
        if (failedCount == 0) {
            loadAllItems()
            onComplete(true, localizedString(context, R.string.core_remaining_items_moved_to_trash, itemIds.size))
        } else {
            onComplete(false, localizedString(context, R.string.core_remaining_items_failed_retry, failedCount))
        }
    }
}
