/*
 * Saves a match's mark JSON and related item IDs through the repository, then reports the outcome,
 * refreshing the current item only on success.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import com.torlenor.wardrobe.R

private suspend fun ItemContainerFragment.saveMatchMarkData(matchId: Long, markItemsJson: String, relatedItemIDs: String) {
    // 提交标注 JSON 给 MatchItemRepository，更新标注数据 & 关联单品
    val success: Boolean = matchItemRepository.updateMarkData(
        matchID = matchId,
        markItemsJson = markItemsJson,
        newRelatedItemIDs = relatedItemIDs
    )
    if (success) {
        showMessage(message = getString(R.string.ui_outfit_updated))
        refreshCurrentItemAfterMatchChange()
    } else {
        showMessage(message = getString(R.string.ui_update_failed))
    }
}
