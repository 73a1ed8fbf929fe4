package com.torlenor.wardrobe.ui.match

import android.os.Bundle
import android.widget.Toast
import kotlin.coroutines.cancellation.CancellationException
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.OccasionStatistics
import com.torlenor.wardrobe.utils.Logger

internal suspend fun MatchFragment.navigateToMatchDetail(occasion: OccasionStatistics, match: MatchItemModel) {
    try {
        // 获取该场合下的所有搭配
        val occasionMatches = if (occasion.occasionId != 0L) {
            matchViewModel.getMatchesForOccasion(occasion.occasionId)
        } else {
            matchViewModel.getMatchesWithoutOccasion()
        }
        
        // With an empty list, only the clicked id is sent, under the key matchId instead of
        // matchIds.
        if (occasionMatches.isEmpty()) {
            // 如果该场合下没有搭配，跳转到单个搭配详情页面
            val bundle = Bundle().apply {
                putLong("matchId", match.ID)
            }
            navigateFromMatch(
                R.id.action_match_to_match_container,
                bundle,
                "跳转单个搭配详情取消"
            )
        } else {
            // 找到点击的搭配在列表中的位置
            val clickedMatch = occasionMatches.find { it.ID == match.ID }

            // 跳转到搭配详情，传递该场合下所有搭配的信息
            val bundle = Bundle().apply {
                // 传递该场合下所有搭配的ID列表
                putSerializable("matchIds", ArrayList(occasionMatches.map { it.ID }))
                // 传递当前点击的搭配ID
                putLong("currentMatchId", match.ID)
                // 标记为非新增模式（跳转到详情模式）
                putBoolean("isAddNew", false)
                // 标记为非多选模式
                putBoolean("isMulti", false)
            }
            navigateFromMatch(
                R.id.action_match_to_match_container,
                bundle,
                "跳转搭配详情列表取消"
            )
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Logger.e("MatchFragment", "跳转到搭配详情页面失败", e)
        Toast.makeText(requireContext(), R.string.remaining_navigation_failed_retry, Toast.LENGTH_SHORT).show()
    }
}
