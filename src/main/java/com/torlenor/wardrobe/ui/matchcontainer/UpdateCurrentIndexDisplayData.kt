/*
 * Rebuilds the display data for the match at one index and publishes it as the current display
 * data.
 */
package com.torlenor.wardrobe.ui.matchcontainer

import com.torlenor.wardrobe.data.model.MatchDisplayData
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.utils.Logger

/**
 * 更新当前索引的displayData
 */
internal suspend fun updateCurrentIndexDisplayData(
    matches: List<MatchItemModel>,
    index: Int,
    viewModel: MatchContainerViewModel
) {
    try {
        val displayData = viewModel.matchDataConverter.convertToDisplayData(matches[index])
        viewModel._currentDisplayData.value = displayData
    } catch (e: Exception) {
        Logger.e("MatchContainerViewModel", "重新生成displayData失败: index=$index", e)
        // Any failure, including an index outside matches, sets empty display data instead of
        // leaving the old value.
        viewModel._currentDisplayData.value = MatchDisplayData.empty()
    }
}
