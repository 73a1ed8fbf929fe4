/*
 * Backs a reorderable list of settings rows for the item detail screen, where each row shows a
 * title, an optional subtitle, an optional display-mode label and an optional arrow. Callers
 * replace the whole list with submitRows, the list is reordered in place through moveItem, and
 * currentRows reads back a snapshot of the resulting order. Taps on a row or on its mode label go
 * to the two callbacks given at construction, and each callback receives the bound row.
 */
package com.torlenor.wardrobe.ui.itemdetail.config

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.databinding.ItemItemDetailAttributeConfigBinding
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 衣物详情属性配置适配器。
 */
class ItemDetailAttributeConfigAdapter(
    private val onModeClick: (AttributeConfigRow) -> Unit,
    private val onNavigateClick: (AttributeConfigRow) -> Unit
) : RecyclerView.Adapter<ItemDetailAttributeConfigAdapter.ViewHolder>() {

    /**
     * stableId must be unique among the submitted rows because the adapter reports stable ids. A
     * null displayMode hides the mode label. When displayModeLabelRes is set, it replaces the
     * mode's own label text.
     */
    data class AttributeConfigRow(
        val stableId: Long,
        val titleRes: Int,
        val subtitle: String,
        val displayMode: ItemDetailDisplayMode?,
        val displayModeLabelRes: Int? = null,
        val sectionType: ItemDetailSectionType?,
        val itemId: Int?,
        val isNavigable: Boolean = false,
        val canChangeMode: Boolean = false
    )

    /**
     * Holds the only copy of the adapter's rows; submitRows and moveItem change it in place.
     */
    private val rows = mutableListOf<AttributeConfigRow>()

    init {
        /**
         * Set in init, before any observer attaches, because RecyclerView refuses the change once
         * the adapter has observers.
         */
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long = rows[position].stableId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemItemDetailAttributeConfigBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // isLast is true for only the final row, which hides its divider.
        holder.bind(rows[position], isLast = position == rows.lastIndex)
    }

    override fun getItemCount(): Int = rows.size

    /**
     * Replaces every row and redraws the whole list, so no move animations run here.
     */
    fun submitRows(newRows: List<AttributeConfigRow>) {
        rows.clear()
        rows.addAll(newRows)
        notifyDataSetChanged()
    }

    /**
     * Moves by removing and then inserting, so toPosition is read against the shortened list. For
     * example, from 0 to 2 in [A,B,C] gives [B,C] and then [B,C,A]. Out-of-range positions change
     * nothing and return false.
     */
    fun moveItem(fromPosition: Int, toPosition: Int): Boolean {
        if (fromPosition !in rows.indices || toPosition !in rows.indices) return false
        val row = rows.removeAt(fromPosition)
        rows.add(toPosition, row)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    /**
     * Returns a copy, so later moves do not alter a list already handed out.
     */
    fun currentRows(): List<AttributeConfigRow> = rows.toList()

    inner class ViewHolder(
        private val binding: ItemItemDetailAttributeConfigBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(row: AttributeConfigRow, isLast: Boolean) {
            val context = binding.root.context
            binding.tvTitle.setText(row.titleRes)
            binding.tvSubtitle.text = row.subtitle
            // A blank subtitle collapses its view instead of leaving an empty line.
            binding.tvSubtitle.isVisible = row.subtitle.isNotBlank()

            binding.root.setBackgroundColor(ColorManager.getWhiteBgColor(context))
            binding.tvTitle.setTextColor(ColorManager.getTextColor(context))
            binding.tvSubtitle.setTextColor(ColorManager.getDetailTextColor(context))
            binding.ivDragHandle.setColorFilter(ColorManager.getGray999Color(context))
            binding.ivArrow.setColorFilter(ColorManager.getGray999Color(context))
            binding.divider.setBackgroundColor(ColorManager.getSeparatorColor(context))
            binding.divider.isVisible = !isLast

            binding.ivArrow.isVisible = row.isNavigable
            binding.tvMode.isVisible = row.displayMode != null
            // The label is chosen in this order: the explicit label resource, then the mode's
            // label, then an empty string.
            binding.tvMode.text = row.displayModeLabelRes?.let { labelRes -> context.getString(labelRes) }
                ?: row.displayMode?.let { mode -> context.getString(mode.labelRes) }
                ?: ""
            binding.tvMode.isEnabled = row.canChangeMode
            // A mode that cannot be changed stays visible but is dimmed to 0.55 alpha and drawn in
            // gray.
            binding.tvMode.alpha = if (row.canChangeMode) 1f else 0.55f
            binding.tvMode.setTextColor(
                if (row.canChangeMode) {
                    ColorManager.getAccentTextColor(context)
                } else {
                    ColorManager.getGray999Color(context)
                }
            )

            // Both branches set the listener and clickability because holders are recycled.
            // Without the else branch, a non-navigable row could keep the listener of an earlier
            // navigable row.
            if (row.isNavigable) {
                binding.root.isClickable = true
                binding.root.isFocusable = true
                binding.root.setOnClickListener {
                    onNavigateClick(row)
                }
            } else {
                binding.root.setOnClickListener(null)
                binding.root.isClickable = false
                binding.root.isFocusable = false
            }

            // The listener is cleared when the mode cannot change, for the same recycling reason.
            if (row.canChangeMode) {
                binding.tvMode.setOnClickListener {
                    onModeClick(row)
                }
            } else {
                binding.tvMode.setOnClickListener(null)
            }
        }
    }
}
