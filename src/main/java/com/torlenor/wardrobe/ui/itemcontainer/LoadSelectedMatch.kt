/*
 * Loads a chosen match by ID from the fragment's repository and passes it to
 * handleSelectedExistingMatch; it must be called from a coroutine.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.repository.getData

private suspend fun ItemContainerFragment.loadSelectedMatch(selectedMatchId: Long) {
    // 从仓库读取实体，若不存在直接提示并返回
    val selectedMatch: MatchItemModel? = matchItemRepository.getMatchById(selectedMatchId).getData()
    if (selectedMatch == null) {
        showMessage(message = getString(R.string.ui_selected_outfit_missing))
        return
    }

    handleSelectedExistingMatch(matchItemModel = selectedMatch)
}
