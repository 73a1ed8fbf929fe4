/*
 * Lists sort options as rows and keeps the current choice id in the adapter instead of in the
 * rows. A single row shows a checkmark, while a directional row shows two capsule buttons, each
 * highlighted only when its own id is current; the title is accented when the row contains the
 * current choice. Every tap goes through select, which drops it while interaction is disabled.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.databinding.ItemSortOptionBinding
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ItemStatusStyle

/**
 * Sort rows with a checkmark on the current choice; directional rows show a descending and an
 * ascending button. onOptionSelected gets the tapped choice id and the tapped view.
 */
internal class GeneralSortAdapter(
    selectedValues: String,
    private val onOptionSelected: (String, View) -> Unit
) : ListAdapter<SortOptionRow, GeneralSortAdapter.ViewHolder>(DIFF) {

    /**
     * Set from selectedValues and replaced only by updateCurrentChoice; a tap does not change it
     * here, so the caller must report a new choice back.
     */
    private var currentChoice = selectedValues
    private var interactionEnabled = true

    fun updateCurrentChoice(choiceId: String) {
        currentChoice = choiceId
        // The choice is not part of SortOptionRow, so a diff of equal rows would not rebind them;
        // every row is redrawn instead.
        notifyDataSetChanged()
    }

    fun setInteractionEnabled(enabled: Boolean) {
        // No rebind is needed, because the flag is read at tap time inside select.
        interactionEnabled = enabled
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemSortOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(getItem(position))

    inner class ViewHolder(private val binding: ItemSortOptionBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(row: SortOptionRow) {
            val context = binding.root.context
            val selected = row.contains(currentChoice)
            binding.tvSortOption.setText(row.titleRes)
            binding.tvSortOption.setTextColor(
                if (selected) ColorManager.getAccentTextColor(context) else ColorManager.getTextColor(context)
            )
            when (row) {
                is SortOptionRow.Single -> {
                    binding.llDirectionButtons.visibility = View.GONE
                    // INVISIBLE rather than GONE keeps the checkmark's space, so titles line up
                    // whether or not the row is selected.
                    binding.ivCheckmark.visibility = if (selected) View.VISIBLE else View.INVISIBLE
                    binding.root.setOnClickListener { select(row.choiceId, it) }
                }
                is SortOptionRow.Directional -> {
                    binding.llDirectionButtons.visibility = View.VISIBLE
                    // Directional rows mark the selection through button colours, so the checkmark
                    // is removed entirely.
                    binding.ivCheckmark.visibility = View.GONE
                    bindDirection(binding.tvDirectionDesc, row.descending)
                    bindDirection(binding.tvDirectionAsc, row.ascending)
                    // Tapping the row itself picks its descending choice.
                    binding.root.setOnClickListener { select(row.descending.id, it) }
                }
            }
        }

        private fun bindDirection(view: TextView, choice: DirectionChoice) {
            val context = view.context
            val selected = choice.id == currentChoice
            view.setText(choice.labelRes)
            view.setTextColor(if (selected) ColorManager.getOnAccentColor(context) else ColorManager.getTextColor(context))
            view.background = ItemStatusStyle.createCapsuleBackground(
                context,
                if (selected) ColorManager.getAccentFillColor(context) else ColorManager.getTagBgColor(context),
                12f
            )
            view.setOnClickListener { select(choice.id, it) }
        }

        private fun select(choiceId: String, view: View) {
            // While disabled, taps still reach this method but are dropped here, so no callback
            // reaches the caller.
            if (interactionEnabled) onOptionSelected(choiceId, view)
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<SortOptionRow>() {
            // Rows are matched by stableId and redrawn only when the row data itself differs.
            override fun areItemsTheSame(oldItem: SortOptionRow, newItem: SortOptionRow) = oldItem.stableId == newItem.stableId
            override fun areContentsTheSame(oldItem: SortOptionRow, newItem: SortOptionRow) = oldItem == newItem
        }
    }
}
