/*
 * Deletes one match's wear records for a list of date strings, one repository call per date, then
 * reloads that match through the view model.
 */
package com.torlenor.wardrobe.ui.matchcontainer

import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.utils.Logger

/**
 * 删除穿着记录
 * 直接删除每个日期的完整搭配穿着记录（使用matchId）
 */
internal suspend fun deleteWearLogsForMatch(
    deletedDates: List<String>,
    matchId: Long,
    viewModel: MatchContainerViewModel
) {
    try {
        // 直接删除每个日期的完整搭配穿着记录（使用matchId精确匹配）
        
        deletedDates.forEach { dateStr ->
            val result = viewModel.wearLogRepository.deleteCompleteMatchWearLogs(
                matchId = matchId,
                date = dateStr
            )
            
            // A failed date is only logged, and the loop goes on to the next date. The refresh
            // below still runs.
            when (result) {
                is DataResult.Success -> {
                    // 删除成功
                }
                is DataResult.Error -> {
                    Logger.e("MatchContainerViewModel", "❌ 删除失败: date=$dateStr, error=${result.exception.message}")
                }
                else -> {
                    Logger.w("MatchContainerViewModel", "删除操作返回意外状态: $result")
                }
            }
        }
        
        
        // 删除后刷新搭配数据
        viewModel.refreshMatchData(matchId)
        
    } catch (e: Exception) {
        // A thrown exception stops the remaining deletions and skips the refresh. It is only
        // logged and never shown to the user.
        Logger.e("MatchContainerViewModel", "删除穿着记录异常", e)
        // 删除失败不影响日期选择流程
    }
}
