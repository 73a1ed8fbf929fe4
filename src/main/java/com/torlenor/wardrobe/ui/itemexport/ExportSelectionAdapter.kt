/*
 * Lists export options and shows a checkmark on each row whose id is in a selection set pushed in
 * by the owner. ListAdapter diffs the option list by id, but selection changes bypass diffing
 * because setSelectedIds replaces the set and redraws every row. Row clicks only report the option
 * back, and the owning dialog decides the new selection and calls setSelectedIds.
 */
package com.torlenor.wardrobe.ui.itemexport

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.databinding.ItemExportOptionBinding
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 导出相关的列表适配器。
 */
class ExportSelectionAdapter(
    private val onOptionClick: (ExportSelectionOption) -> Unit
) : ListAdapter<ExportSelectionOption, ExportSelectionAdapter.ViewHolder>(DiffCallback()) {
    /**
     * The adapter owns this set. Callers' sets are copied in, so later changes to a caller's set
     * don't show until it is pushed again.
     */
    private val selectedIds = linkedSetOf<String>()

    fun setSelectedIds(ids: Set<String>) {
        selectedIds.clear()
        selectedIds += ids
        notifyDataSetChanged()
    }

    /**
     * Returns a copy, so callers cannot change the internal set.
     */
    fun selectedIds(): Set<String> = selectedIds.toSet()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemExportOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding, onOptionClick)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = getItem(position)
        // The checkmark state comes only from selectedIds, not from the option itself.
        holder.bind(option, selectedIds.contains(option.id))
    }

    private class DiffCallback : DiffUtil.ItemCallback<ExportSelectionOption>() {
        override fun areItemsTheSame(oldItem: ExportSelectionOption, newItem: ExportSelectionOption): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: ExportSelectionOption, newItem: ExportSelectionOption): Boolean {
            return oldItem == newItem
        }
    }

    class ViewHolder(
        private val binding: ItemExportOptionBinding,
        private val onOptionClick: (ExportSelectionOption) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(option: ExportSelectionOption, isSelected: Boolean) {
            binding.tvOption.setText(option.title)
            binding.tvOption.setTextColor(ColorManager.getTextColor(binding.root.context))
            binding.ivCheckmark.visibility = if (isSelected) View.VISIBLE else View.GONE
            binding.ivCheckmark.setColorFilter(ColorManager.getAccentTextColor(binding.root.context))
            // The listener is set again on each bind, so a recycled holder reports the option it
            // currently shows.
            binding.root.setOnClickListener {
                onOptionClick(option)
            }
        }
    }
}
