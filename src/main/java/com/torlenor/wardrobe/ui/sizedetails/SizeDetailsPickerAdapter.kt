/*
 * Turns picker sections into one flat list of rows and shows each row as a header, a size detail
 * definition or an empty placeholder. Callers pass sections to submitSections, which rebuilds the
 * rows, reads each definition's selected state from selectedKeysProvider and then redraws the
 * whole list. getItemViewType picks the layout from the row's class, and onBindViewHolder casts
 * the row back to that class. Each holder passes its constructor callback to its view, so clicks
 * go straight to the adapter's callbacks.
 */
package com.torlenor.wardrobe.ui.sizedetails

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.utils.SizeDetailDefinition

internal class SizeDetailsPickerAdapter(
    private val selectedKeysProvider: () -> Set<String>,
    private val onDefinitionClick: (SizeDetailDefinition) -> Unit,
    private val onAddSearchClick: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds HeaderRow, DefinitionRow or SizeDetailsPickerSection.Empty entries in display order.
     * It is typed Any so one list can keep headers, items and placeholders interleaved.
     */
    private val rows = mutableListOf<Any>()

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int {
        // A row of any other class falls back to the item layout, but binding only handles the
        // three known row kinds.
        return when (rows[position]) {
            is HeaderRow -> TYPE_HEADER
            is DefinitionRow -> TYPE_ITEM
            is SizeDetailsPickerSection.Empty -> TYPE_EMPTY
            else -> TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> HeaderHolder(HeaderTextView(parent.context))
            TYPE_EMPTY -> EmptyHolder(EmptyRowView(parent.context), onAddSearchClick)
            else -> ItemHolder(DefinitionRowView(parent.context), onDefinitionClick)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderHolder -> holder.bind((rows[position] as HeaderRow).title)
            is EmptyHolder -> holder.bind(rows[position] as SizeDetailsPickerSection.Empty)
            is ItemHolder -> holder.bind(rows[position] as DefinitionRow)
        }
    }

    /**
     * Replaces every row. Selection is read once per definition here, so a change in the selected
     * keys shows only after the next call. For example, Items("Tops", [a, b]) followed by
     * Empty("xl") gives a header, then a (index 0 of 2), then b (index 1 of 2), then an empty row.
     */
    fun submitSections(sections: List<SizeDetailsPickerSection>) {
        rows.clear()
        sections.forEach { section ->
            when (section) {
                is SizeDetailsPickerSection.Items -> {
                    rows += HeaderRow(section.title)
                    // index and total count positions within this section only, and the header row
                    // is not included.
                    section.items.forEachIndexed { index, definition ->
                        rows += DefinitionRow(
                            definition = definition,
                            index = index,
                            total = section.items.size,
                            selected = selectedKeysProvider().contains(definition.key)
                        )
                    }
                }
                is SizeDetailsPickerSection.Empty -> rows += section
            }
        }
        // Full refresh with no diffing, so item change animations are lost.
        notifyDataSetChanged()
    }

    private data class HeaderRow(val title: String)
    /**
     * selected is a snapshot taken when submitSections runs, not a live value.
     */
    private data class DefinitionRow(
        val definition: SizeDetailDefinition,
        val index: Int,
        val total: Int,
        val selected: Boolean
    )

    private class HeaderHolder(private val view: HeaderTextView) : RecyclerView.ViewHolder(view) {
        fun bind(title: String) {
            view.text = title
        }
    }

    private class EmptyHolder(
        private val view: EmptyRowView,
        private val onAddSearchClick: () -> Unit
    ) : RecyclerView.ViewHolder(view) {
        fun bind(section: SizeDetailsPickerSection.Empty) {
            view.bind(section.searchText, onAddSearchClick)
        }
    }

    private class ItemHolder(
        private val view: DefinitionRowView,
        private val onDefinitionClick: (SizeDetailDefinition) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        fun bind(row: DefinitionRow) {
            view.bind(row.definition, row.index, row.total, row.selected, onDefinitionClick)
        }
    }

    /**
     * View-type ids only need to be distinct from each other.
     */
    companion object {
        private const val TYPE_HEADER = 1
        private const val TYPE_ITEM = 2
        private const val TYPE_EMPTY = 3
    }
}
