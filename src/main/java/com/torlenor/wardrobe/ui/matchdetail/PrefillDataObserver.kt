/*
 * Observes the container's display list once, pushing the item at this fragment's position into
 * the fragment unless that match is already shown.
 */
package com.torlenor.wardrobe.ui.matchdetail

import androidx.lifecycle.Observer
import com.torlenor.wardrobe.data.model.MatchDisplayData

/**
 * 预填充数据观察者类，用于预填充初始展示数据
 */
class PrefillDataObserver(
    private val position: Int,
    private val fragment: MatchDetailFragment
) : Observer<List<MatchDisplayData>> {
    override fun onChanged(dataList: List<MatchDisplayData>) {
        // An out-of-range position keeps the observer attached, so it waits for a longer list;
        // position 3 with two items does nothing.
        if (position >= 0 && position < dataList.size) {
            val dataAtPosition = dataList[position]
            val currentLast = fragment.lastDisplayData
            // Comparing matchId skips redrawing an unchanged match.
            if (currentLast == null || currentLast.matchId != dataAtPosition.matchId) {
                // 更新UI
                fragment.updateData(dataAtPosition)
            }
            // 一次性数据处理完成后立即移除观察者
            fragment.containerViewModel.matchDisplayDataList.removeObserver(this)
        }
    }
}
