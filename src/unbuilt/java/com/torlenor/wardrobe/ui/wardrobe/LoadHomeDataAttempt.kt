/*
 * Runs one home-page load attempt: it raises the requested indicators, clears the old refresh
 * error, then hands the wardrobe ID, season filter and sort type to loadHomeDataBody. Any
 * exception is logged and published as an unknown error.
 */
package com.torlenor.wardrobe.ui.wardrobe

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.Logger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope

/** WardrobeViewModel 首页加载状态转换，保证成功、失败和重试时状态一致。 */
internal suspend fun WardrobeViewModel.loadHomeDataAttempt(
    showLoading: Boolean,
    showRefreshing: Boolean,
    retryCount: Int,
) {
    // Set by loadHomeDataBody when it schedules a retry and read in finally.
    val retryScheduled = Ref.BooleanRef()
    try {
        if (showLoading) {
            _isLoading.value = true
        }
        if (showRefreshing) {
            _isRefreshing.value = true
        }
        _refreshError.value = null

        val wardrobeId = getCurrentWardrobeID()
        // A non-positive ID means there is no current wardrobe; this early return still passes
        // through finally, which lowers the indicators.
        if (wardrobeId <= 0) {
            publishEmptyState()
            return
        }

        val seasonFilter = preferenceManager.wardrobeSeasonFilter
        val sortType = _currentSortType.value ?: SortType.RECENT_ADDED
        coroutineScope {
            loadHomeDataBody(
                model = this@loadHomeDataAttempt,
                wardrobeId = wardrobeId,
                seasonFilter = seasonFilter,
                sortType = sortType,
                retryCount = retryCount,
                retryScheduled = retryScheduled,
                showRefreshing = showRefreshing,
            )
        }
    } catch (exception: Exception) {
        Logger.e("WardrobeViewModel", "加载首页数据时发生异常", exception)
        publishError(localizedString(context, R.string.core_remaining_unknown_error))
    } finally {
        // Skipped when a retry is pending, so the indicators stay up across the delay and the next
        // attempt.
        if (!retryScheduled.element) {
            _isLoading.value = false
            _isRefreshing.value = false
        }
    }
}
