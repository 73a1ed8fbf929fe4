package com.torlenor.wardrobe.ui.itemoverview

import androidx.recyclerview.widget.RecyclerView

/**
 * Switches the grid density with a fade: the first visible item is remembered by its stable id
 * and, once faded out, the new density is applied anchored on that item's new position.
 */
class ItemOverviewGridTransitionController(
    private val recyclerView: RecyclerView,
    private val currentDensity: () -> ItemOverviewGridDensity,
    private val canPreservePosition: () -> Boolean,
    private val findCurrentAnchorPosition: (Long) -> Int,
    private val onApplyDensity: (ItemOverviewGridDensity, Int, Int) -> Unit,
) {
    private var detached = false

    fun switchTo(density: ItemOverviewGridDensity) {
        if (detached || density == currentDensity()) return
        recyclerView.animate().cancel()
        if (!canPreservePosition()) {
            recyclerView.alpha = 1f
            onApplyDensity(density, RecyclerView.NO_POSITION, 0)
            return
        }
        val anchor = recyclerView.getChildAt(0)
        val anchorId = anchor?.let(recyclerView::getChildItemId) ?: RecyclerView.NO_ID
        val anchorOffset = anchor?.let { it.top - recyclerView.paddingTop } ?: 0
        recyclerView.animate().alpha(0f).setDuration(FADE_MS).withEndAction {
            if (detached) return@withEndAction
            val position = if (anchorId == RecyclerView.NO_ID) RecyclerView.NO_POSITION
            else findCurrentAnchorPosition(anchorId)
            onApplyDensity(density, position, anchorOffset)
            recyclerView.animate().alpha(1f).setDuration(FADE_MS).start()
        }.start()
    }

    fun detach() {
        detached = true
        recyclerView.animate().cancel()
        recyclerView.alpha = 1f
    }

    private companion object {
        const val FADE_MS = 120L
    }
}
