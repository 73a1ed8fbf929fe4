/*
 * Builds the callback that the wear date picker calls with its added and removed dates. Added
 * dates go to the view model, and removed dates are deleted in a coroutine on the view model's
 * scope.
 */
package com.torlenor.wardrobe.ui.matchcontainer

import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.utils.Logger
import kotlinx.coroutines.launch

/**
 * WearDatePicker选择回调
 * 处理新增和删除两种情况：
 * 1. 如果有addedDates，调用addWearLogForMatch插入数据库
 * 2. 如果有deletedDates，删除数据库中的记录
 */
internal fun wearDatePickerCallback(
    viewModel: MatchContainerViewModel
): (List<String>, List<String>) -> Unit {
    return { addedDates, deletedDates ->
        // 处理新增的日期
        if (addedDates.isNotEmpty()) {
            viewModel.addWearLogForMatch(addedDates)
        }
        
        // 处理删除的日期
        if (deletedDates.isNotEmpty()) {
            val currentMatch = viewModel.currentMatch
            val matchId = currentMatch.value?.ID ?: 0L
            
            // With no current match the ID defaults to 0, so the removals are skipped and only
            // logged.
            if (matchId > 0) {
                viewModel.viewModelScope.launch {
                    deleteWearLogsForMatch(deletedDates, matchId, viewModel)
                }
            } else {
                Logger.w("MatchContainerViewModel", "无法删除：搭配ID无效")
            }
        }
    }
}
