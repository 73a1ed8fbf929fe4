/*
 * Moves selected matches to the trash in one repository call, then reloads items, sends a
 * match_updated event and reports the count through onComplete.
 */
package com.torlenor.wardrobe.ui.matchoverview

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString

internal suspend fun MatchOverviewViewModel.moveMatchesToTrash(
    matchIds: Collection<Long>,
    onComplete: (Boolean, String) -> Unit
) {
    // An empty selection fails at once without calling the repository.
    if (matchIds.isEmpty()) {
        onComplete(false, localizedString(context, R.string.leftovers_select_matches_first))
        return
    }
    // Any non-Success result reports the retry message and skips the reload and the event.
    when (val result = matchItemRepository.moveMatchesToTrash(matchIds)) {
        is DataResult.Success -> {
            loadAllItems()
            refreshEventManager.onDataChanged(
                "match_updated",
                "批量移入回收站: ${result.data} 套搭配"
            )
            onComplete(true, localizedString(context, R.string.leftovers_matches_recycled, result.data))
        }
        else -> onComplete(false, localizedString(context, R.string.leftovers_delete_matches_retry))
    }
}
