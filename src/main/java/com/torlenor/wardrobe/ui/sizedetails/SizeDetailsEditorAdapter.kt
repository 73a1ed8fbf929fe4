/*
 * Backs a RecyclerView for editing size detail entries. Positions 0 until items.size are entry
 * rows, and the two positions after them are the add and clear action rows. Its own mutable copy
 * of the entries is updated in place when a row reports an edit, and replaced completely by
 * submitEntries. The attached RecyclerView is kept only so that scrollToLast can scroll it.
 */
package com.torlenor.wardrobe.ui.sizedetails

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.SizeDetailEntry

internal class SizeDetailsEditorAdapter(
    entries: List<SizeDetailEntry>,
    private val onEntryChanged: (Int, SizeDetailEntry) -> Unit,
    private val onAddClick: () -> Unit,
    private val onClearClick: () -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Edits change only this copy, and the caller learns of them through onEntryChanged.
     */
    private val items = entries.toMutableList()
    /**
     * Set while attached and cleared on detach, so scrollToLast does nothing when the adapter is
     * detached.
     */
    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    // Entries are followed by two action rows: add and clear.
    override fun getItemCount(): Int = items.size + 2

    /**
     * With 3 entries, positions 0 to 2 are entries and positions 3 and 4 are action rows.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < items.size) TYPE_ENTRY else TYPE_ACTION
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_ENTRY) {
            // The local copy is updated before the change is forwarded. An index outside items,
            // for example from an older, longer list, skips the local update but is still
            // forwarded.
            EntryHolder(SizeDetailEntryRowView(parent.context)) { index, entry ->
                if (index in items.indices) {
                    items[index] = entry
                }
                onEntryChanged(index, entry)
            }
        } else {
            ActionHolder(SizeDetailActionRowView(parent.context))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EntryHolder -> holder.bind(position, items[position], items.size)
            is ActionHolder -> {
                // The first position after the entries is the add row and the next is clear: with
                // 3 entries, 3 is add and 4 is clear.
                val isAdd = position == items.size
                holder.bind(
                    index = if (isAdd) 0 else 1,
                    total = 2,
                    title = holder.itemView.context.localizedString(
                        if (isAdd) com.torlenor.wardrobe.R.string.core_remaining_add_size
                        else com.torlenor.wardrobe.R.string.core_remaining_clear_size
                    ),
                    destructive = !isAdd,
                    onClick = if (isAdd) onAddClick else onClearClick
                )
            }
        }
    }

    fun submitEntries(newEntries: List<SizeDetailEntry>) {
        items.clear()
        items.addAll(newEntries)
        // Every row is rebound, including the action rows, whose positions shift with the entry
        // count.
        notifyDataSetChanged()
    }

    fun scrollToLast() {
        // Posting waits until pending layout has run. recyclerView is read again inside the post
        // because it may have been cleared by then. With no entries the target is coerced to 0,
        // which is the add row.
        recyclerView?.post {
            recyclerView?.smoothScrollToPosition((items.size - 1).coerceAtLeast(0))
        }
    }

    private class EntryHolder(
        private val row: SizeDetailEntryRowView,
        private val onEntryChanged: (Int, SizeDetailEntry) -> Unit,
    ) : RecyclerView.ViewHolder(row) {
        fun bind(index: Int, entry: SizeDetailEntry, total: Int) {
            row.bind(index, total, entry, onEntryChanged)
        }
    }

    private class ActionHolder(
        private val row: SizeDetailActionRowView,
    ) : RecyclerView.ViewHolder(row) {
        fun bind(index: Int, total: Int, title: String, destructive: Boolean, onClick: () -> Unit) {
            row.bind(index, total, title, destructive, onClick)
        }
    }

    companion object {
        private const val TYPE_ENTRY = 1
        private const val TYPE_ACTION = 2
    }
}
