package com.torlenor.wardrobe.ui.match

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

private class OccasionTagCenterSmoothScroller(
    private val layoutManager: LinearLayoutManager,
    private val fragment: MatchFragment,
    private val recyclerView: RecyclerView,
    context: Context
) : LinearSmoothScroller(context) {

    override fun getHorizontalSnapPreference(): Int = SNAP_TO_START

    /**
     * Ignores snapPreference and the viewport edges. It returns the shift that puts the view's
     * decorated center on the fragment's viewport center. For example, a view center of 300 and a
     * viewport center of 200 gives -100.
     */
    override fun calculateDxToMakeVisible(view: View, snapPreference: Int): Int {
        val viewCenterX = (layoutManager.getDecoratedLeft(view) + layoutManager.getDecoratedRight(view)) / 2
        val viewportCenterX = with(fragment) { recyclerView.occasionTagViewportCenter() }
        return viewportCenterX - viewCenterX
    }
}
