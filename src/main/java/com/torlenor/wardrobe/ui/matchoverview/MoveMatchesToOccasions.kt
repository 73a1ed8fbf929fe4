/*
 * Assigns selected matches to chosen occasions in one repository update, then reloads items,
 * broadcasts a change and reports the moved count through onComplete. An empty selection fails
 * without touching the repository.
 */
package com.torlenor.wardrobe.ui.matchoverview

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString

internal suspend fun MatchOverviewViewModel.moveMatchesToOccasions(
    matchIds: Collection<Long>,
    occasionIds: List<Long>,
    onComplete: (Boolean, String) -> Unit
) {
    if (matchIds.isEmpty()) {
        onComplete(false, localizedString(context, R.string.leftovers_select_matches_first))
        return
    }

    val distinctOccasionIds = occasionIds.distinct()
    var mask = 0L
    // Occasions the DAO cannot find add nothing to the mask, yet their ids stay in idsText; masks
    // 1 and 4 combine to 5.
    distinctOccasionIds.forEach { occasionId ->
        occassionDao.getById(occasionId)?.let { occasion ->
            mask = mask or occasion.bitMask
        }
    }
    // An empty occasion list stores an empty string, with mask 0.
    val idsText = distinctOccasionIds.joinToString(",").ifBlank { null }

    // Any result other than Success reports the retry message and skips the reload and the event.
    when (val result = matchItemRepository.updateMatchesOccasions(matchIds, idsText.orEmpty(), mask)) {
        is DataResult.Success -> {
            loadAllItems()
            refreshEventManager.onDataChanged(
                "match_updated",
                "批量移动场合: ${result.data} 套搭配"
            )
            onComplete(true, localizedString(context, R.string.leftovers_matches_moved, result.data))
        }
        else -> onComplete(false, localizedString(context, R.string.leftovers_move_matches_retry))
    }
}
