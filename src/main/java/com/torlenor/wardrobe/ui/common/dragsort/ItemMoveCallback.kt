/*
 * Drag-sort listener: onItemMove must be implemented, while the drag start and end hooks do
 * nothing by default.
 */
package com.torlenor.wardrobe.ui.common.dragsort

import androidx.recyclerview.widget.RecyclerView

interface ItemMoveCallback {
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
    fun onItemStartDrag(viewHolder: RecyclerView.ViewHolder) {}
    fun onItemEndDrag(viewHolder: RecyclerView.ViewHolder) {}
}
