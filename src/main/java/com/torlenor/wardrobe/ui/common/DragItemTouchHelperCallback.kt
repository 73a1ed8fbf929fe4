/*
 * Connects an ItemTouchHelper to ItemGridAdapter so grid cells can be dragged in any of four
 * directions but never swiped. Drag is offered only while the adapter's isDragEnabled is true;
 * each step calls onItemMove, and the caller hears true when a drag starts and false when it ends,
 * just before onDragFinished.
 */
package com.torlenor.wardrobe.ui.common

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.ui.common.adapter.ItemGridAdapter

/** Long-press drag reordering of the item grid; the order is reported once the drag ends. */
class DragItemTouchHelperCallback(
    private val adapter: ItemGridAdapter,
    private val onDragStateChanged: (Boolean) -> Unit,
) : ItemTouchHelper.Callback() {

    /**
     * Drag flags cover all four directions because grid neighbours also sit sideways; swipe flags
     * are 0.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
            0
        )

    override fun isLongPressDragEnabled(): Boolean = adapter.isDragEnabled

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        // A holder with no adapter position, such as one being removed, refuses the move instead
        // of passing -1 to the adapter.
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false
        adapter.onItemMove(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) onDragStateChanged(true)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        onDragStateChanged(false)
        adapter.onDragFinished()
    }
}
