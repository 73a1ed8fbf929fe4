package com.torlenor.wardrobe.ui.match

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

private class OccasionTagNextLayoutListener(
    private val fragment: MatchFragment,
    private val recyclerView: RecyclerView,
    private val requestId: Long,
    private val layoutManager: LinearLayoutManager,
    private val position: Int
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Removed first so it fires only once, even when the request is stale or the target view
        // is not laid out.
        view.removeOnLayoutChangeListener(this)
        // A newer center request replaces this one, so an older scroll must not override it.
        if (!fragment.isCurrentOccasionTagCenterRequest(recyclerView, requestId)) return
        layoutManager.findViewByPosition(position)?.let { targetView ->
            with(fragment) { recyclerView.scrollOccasionTagToFeasibleCenter(targetView, layoutManager) }
        }
    }
}
