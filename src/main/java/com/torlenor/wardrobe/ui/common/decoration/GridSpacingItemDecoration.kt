/*
 * Gives every cell the same total horizontal offset and makes every inner gap exactly spacingPx by
 * splitting the spacing per column.
 */
package com.torlenor.wardrobe.ui.common.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Even gaps between grid cells; includeEdge adds the gap on the outer edges too. */
class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val spacingPx: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        // Columns come from position alone, so every item must take exactly one span.
        val column = position % spanCount
        if (includeEdge) {
            // Example with 3 columns and 30 px: left/right offsets are 30/10, 20/20 and 10/30, so
            // each inner gap is 10+20=30 and the outer edges get 30.
            outRect.left = spacingPx - column * spacingPx / spanCount
            outRect.right = (column + 1) * spacingPx / spanCount
            if (position < spanCount) outRect.top = spacingPx
            outRect.bottom = spacingPx
        } else {
            // Without edges the same columns get 0/20, 10/10 and 20/0, so the outer sides get
            // nothing and only rows after the first get top space.
            outRect.left = column * spacingPx / spanCount
            outRect.right = spacingPx - (column + 1) * spacingPx / spanCount
            if (position >= spanCount) outRect.top = spacingPx
        }
    }
}
