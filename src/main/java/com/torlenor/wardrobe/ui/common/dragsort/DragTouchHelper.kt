/*
 * Adapts ItemTouchHelper to an ItemMoveCallback for vertical list reordering: drag starts on long
 * press, each step goes to onItemMove, and the callback hears when a drag starts and ends.
 */
package com.torlenor.wardrobe.ui.common.dragsort

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Long-press vertical drag of a list's rows, reported to [callback]; rows are not swiped. */
class DragTouchHelper(private val callback: ItemMoveCallback) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun isLongPressDragEnabled(): Boolean = true

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false
        // The callback's result is returned, so the callback can refuse a move and the row stays
        // where it was.
        return callback.onItemMove(from, to)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // Drag start is reported only with a non-null holder; a null holder arrives when the
        // selection is cleared.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) callback.onItemStartDrag(viewHolder)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // clearView runs once the touch and its settle animation finish, and it gives
        // onItemEndDrag the dropped holder.
        callback.onItemEndDrag(viewHolder)
    }
}
