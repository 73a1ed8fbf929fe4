/*
 * Turns the settings passed to submit into a flat list of display rows for a RecyclerView that
 * edits size-detail configuration, and draws them as either section headers or card rows. submit
 * rebuilds the list in full: an inherit switch for subclasses, a header whose text depends on
 * inheritParent, one row per current key or a single Empty placeholder, a preserved-config count,
 * and add/clear actions when keys are editable. Each row carries its own margins and its index and
 * total within its section. Binding reads the definitions map and edit-mode flag kept from the
 * last submit. Card clicks and switch changes go back through onClick, and onDeleteClick is handed
 * to each card view unchanged.
 */
package com.torlenor.wardrobe.ui.sizedetailconfig

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.SizeDetailDefinition
import com.torlenor.wardrobe.utils.SizeDetailsUtils
import com.torlenor.wardrobe.utils.ViewUtils
import java.util.Collections

internal class SizeDetailConfigEditAdapter(
    private val context: Context,
    private val onClick: (SizeDetailEditRow) -> Unit,
    private val onDeleteClick: (String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keyed by definition key and replaced on every submit; if two definitions share a key,
     * associateBy keeps the later one.
     */
    private var definitions: Map<String, SizeDetailDefinition> = emptyMap()
    /**
     * Adapter positions index straight into this list, so moveRow reorders it in place.
     */
    private val rows = mutableListOf<SizeDetailEditDisplayRow>()
    private var isEditMode = false

    override fun getItemCount(): Int = rows.size

    /**
     * Only Header rows get the header holder; switch, empty, preserved, definition and action rows
     * all share the card view.
     */
    override fun getItemViewType(position: Int): Int {
        return if (rows[position].row is SizeDetailEditRow.Header) TYPE_HEADER else TYPE_CARD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {
            HeaderHolder(SectionHeaderTextView(parent.context))
        } else {
            CardHolder(SizeDetailEditCardRowView(parent.context), onClick)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = rows[position]
        if (holder is HeaderHolder) {
            // The cast holds because a HeaderHolder is only created for TYPE_HEADER, which
            // getItemViewType returns only for Header rows.
            holder.bind((item.row as SizeDetailEditRow.Header).title)
        } else if (holder is CardHolder) {
            holder.bind(item, definitions, isEditMode)
        }
    }

    /**
     * Clears and rebuilds every row. For example, a subclass that inherits, with keys [a, b],
     * three preserved keys and editing allowed, gives seven rows: switch, header, a, b,
     * preserved(3), add and clear.
     */
    fun submit(
        isSubClass: Boolean,
        inheritParent: Boolean,
        displayKeys: List<String>,
        preservedKeys: List<String>,
        canEditCurrentKeys: Boolean,
        isEditMode: Boolean,
        definitions: List<SizeDetailDefinition>
    ) {
        this.isEditMode = isEditMode
        this.definitions = definitions.associateBy { it.key }
        rows.clear()
        if (isSubClass) {
            rows += SizeDetailEditDisplayRow(
                row = SizeDetailEditRow.InheritSwitch(inheritParent),
                topMargin = dp(16),
                bottomMargin = dp(26)
            )
        }
        val title = context.getString(
            if (inheritParent) R.string.review_inherited_size_items
            else R.string.review_current_size_items
        )
        rows += SizeDetailEditDisplayRow(
            row = SizeDetailEditRow.Header(title)
        )

        // With no keys, the section still shows one Empty row, so its sectionTotal is 1.
        val currentRows = if (displayKeys.isEmpty()) {
            listOf<SizeDetailEditRow>(SizeDetailEditRow.Empty)
        } else {
            displayKeys.map { SizeDetailEditRow.Definition(it, canEditCurrentKeys) }
        }
        currentRows.forEachIndexed { index, row ->
            rows += SizeDetailEditDisplayRow(
                row = row,
                sectionIndex = index,
                sectionTotal = currentRows.size,
                bottomMargin = if (index == currentRows.lastIndex) {
                    // The section's last row gets 24dp below it when the action rows follow, and
                    // 18dp otherwise.
                    dp(if (canEditCurrentKeys) 24 else 18)
                } else {
                    0
                }
            )
        }

        // The preserved count shows only when a subclass inherits and there are preserved keys to
        // report.
        if (isSubClass && inheritParent && preservedKeys.isNotEmpty()) {
            rows += SizeDetailEditDisplayRow(
                row = SizeDetailEditRow.PreservedConfig(preservedKeys.size),
                topMargin = dp(6),
                bottomMargin = dp(18)
            )
        }

        if (canEditCurrentKeys) {
            val actions = listOf(
                SizeDetailEditRow.Action(
                    action = EditAction.ADD,
                    title = context.getString(R.string.review_add_size)
                ),
                SizeDetailEditRow.Action(
                    action = EditAction.CLEAR,
                    title = context.getString(R.string.review_clear_sizes)
                )
            )
            actions.forEachIndexed { index, row ->
                rows += SizeDetailEditDisplayRow(
                    row = row,
                    sectionIndex = index,
                    sectionTotal = actions.size,
                    bottomMargin = if (index == actions.lastIndex) dp(18) else 0
                )
            }
        }
        // The whole list is replaced, so the adapter asks for a full refresh rather than
        // item-level changes.
        notifyDataSetChanged()
    }

    /**
     * Returns a key only for Definition rows marked editable; headers, actions, locked keys and
     * out-of-range positions give null.
     */
    fun definitionKeyForAdapterPosition(position: Int): String? {
        val row = rows.getOrNull(position)?.row as? SizeDetailEditRow.Definition ?: return null
        return row.key.takeIf { row.editable }
    }

    /**
     * Positions outside the list are ignored. Swapped rows keep their stored sectionIndex,
     * sectionTotal and margins until the next submit.
     */
    fun moveRow(fromPosition: Int, toPosition: Int) {
        if (fromPosition !in rows.indices || toPosition !in rows.indices) return
        Collections.swap(rows, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
    }

    private fun titleFor(row: SizeDetailEditRow): String {
        return when (row) {
            is SizeDetailEditRow.Header -> row.title
            is SizeDetailEditRow.InheritSwitch -> context.getString(R.string.review_size_inherit_parent)
            is SizeDetailEditRow.Definition -> {
                // A known definition supplies its name; an unknown key falls back to displayName
                // with the raw key and an empty string.
                definitions[row.key]?.let { SizeDetailsUtils.definitionName(context, it) }
                    ?: SizeDetailsUtils.displayName(context, row.key, "")
            }
            is SizeDetailEditRow.PreservedConfig -> context.getString(
                R.string.review_preserved_size_config_count,
                row.count
            )
            SizeDetailEditRow.Empty -> context.getString(R.string.ui_not_set)
            is SizeDetailEditRow.Action -> row.title
        }
    }

    private fun dp(value: Int): Int = ViewUtils.dpToPx(context, value)

    private class HeaderHolder(
        private val view: SectionHeaderTextView
    ) : RecyclerView.ViewHolder(view) {
        fun bind(title: String) {
            view.text = title
        }
    }

    /**
     * Declared inner so it can reach titleFor and the adapter's onDeleteClick.
     */
    private inner class CardHolder(
        private val view: SizeDetailEditCardRowView,
        private val onClick: (SizeDetailEditRow) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        fun bind(
            displayRow: SizeDetailEditDisplayRow,
            definitions: Map<String, SizeDetailDefinition>,
            isEditMode: Boolean
        ) {
            view.bind(
                displayRow = displayRow,
                title = titleFor(displayRow.row),
                definitions = definitions,
                isEditMode = isEditMode,
                onSwitchChanged = { checked ->
                    onClick(SizeDetailEditRow.InheritSwitch(checked))
                },
                onDeleteClick = onDeleteClick
            )
            // A tap on the card toggles: a switch row with checked=true sends
            // onClick(InheritSwitch(false)). Action rows pass through unchanged, and all other
            // kinds do nothing.
            view.setOnClickListener {
                when (val row = displayRow.row) {
                    is SizeDetailEditRow.InheritSwitch -> onClick(
                        SizeDetailEditRow.InheritSwitch(!row.checked)
                    )
                    is SizeDetailEditRow.Action -> onClick(row)
                    is SizeDetailEditRow.Definition,
                    is SizeDetailEditRow.PreservedConfig,
                    SizeDetailEditRow.Empty,
                    is SizeDetailEditRow.Header -> Unit
                }
            }
        }
    }

    companion object {
        private const val TYPE_HEADER = 1
        private const val TYPE_CARD = 2
    }
}
