package com.torlenor.wardrobe.ui.itemoverview

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString

/**
 * Moves the selected items into [targetWardrobeId], reloads items and emits user-feedback
 * appropriate for the result.
 */
internal suspend fun ItemOverviewViewModel.moveItemsToWardrobeAndNotify(
    itemIds: Collection<Long>,
    targetWardrobeId: Long,
    onComplete: (success: Boolean, message: String) -> Unit,
) {
    // An empty selection stops here, so the repository is never called with no items.
    if (itemIds.isEmpty()) {
        onComplete(false, localizedString(context, R.string.core_remaining_select_items_first))
        return
    }

    // Ids of zero or below are treated as no target chosen and rejected before any move is tried.
    if (targetWardrobeId <= 0) {
        onComplete(false, localizedString(context, R.string.core_remaining_select_target_wardrobe))
        return
    }

    when (val result = itemRepository.moveItemsToWardrobe(itemIds, targetWardrobeId)) {
        is DataResult.Success -> {
            // Reload first, so the list already reflects the move when the caller shows the
            // success message.
            loadAllItems()
            onComplete(true, localizedString(context, R.string.core_remaining_items_moved, result.data))
        }
        is DataResult.Error -> onComplete(false, localizedString(context, R.string.core_remaining_move_to_wardrobe_retry))
        // A Loading result gives no feedback, and onComplete is never invoked.
        DataResult.Loading -> Unit
    }
}
