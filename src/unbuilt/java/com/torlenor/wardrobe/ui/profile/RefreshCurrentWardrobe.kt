package com.torlenor.wardrobe.ui.profile

import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.utils.Logger

/**
 * 刷新当前衣橱信息
 * 获取最新的当前衣橱数据，更新标题并加载统计数据
 */
internal suspend fun ProfileFragment.refreshCurrentWardrobe() {
    // Only Success changes state, Error is logged and Loading is ignored, so the previous wardrobe
    // and title stay as they were.
    when (val result = wardrobeManager.getCurrentWardrobe()) {
        is DataResult.Success -> {
            currentSelectedWardrobe = result.data
            updateToolbarTitle()
            // Statistics load only when the result carries a wardrobe, and a null result still
            // refreshes the title.
            currentSelectedWardrobe?.let { wardrobe ->
                profileViewModel.loadStatisticsData(wardrobe.ID)
            }
        }

        is DataResult.Error -> {
            Logger.e("ProfileFragment", "刷新当前衣橱失败", result.exception)
        }

        is DataResult.Loading -> {
            // 加载状态，不做处理
        }
    }
}
