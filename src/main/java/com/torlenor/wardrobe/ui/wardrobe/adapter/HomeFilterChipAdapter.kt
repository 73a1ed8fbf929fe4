package com.torlenor.wardrobe.ui.wardrobe.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.ItemHomeFilterChipBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.wardrobe.HomeFilterChipOption
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ItemStatusStyle

/**
 * Horizontal row of filter chips with one selected id. The home page passes onChipClick and
 * onChipLongClick, the match page onTagClick and showSelectionIcon (a check on the selected chip).
 */
internal class HomeFilterChipAdapter(
    private val onChipClick: (HomeFilterChipOption) -> Unit = {},
    private val onChipLongClick: ((View, HomeFilterChipOption) -> Unit)? = null,
    private val onTagClick: ((HomeFilterChipOption) -> Unit)? = null,
    private val showSelectionIcon: Boolean = false
) : RecyclerView.Adapter<HomeFilterChipAdapter.ChipViewHolder>() {

    // A copy of the caller's list: later changes to that list do not reach the adapter until the
    // next submitOptions.
    private val options = mutableListOf<HomeFilterChipOption>()
    // -1 selects nothing, unless an option has that id.
    private var selectedId: Long = -1L

    fun submitOptions(newOptions: List<HomeFilterChipOption>, selectedId: Long) {
        options.clear()
        options.addAll(newOptions)
        this.selectedId = selectedId
        // A full refresh, because a new selectedId changes the look of every chip, not only of the
        // changed rows.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipViewHolder =
        ChipViewHolder(ItemHomeFilterChipBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ChipViewHolder, position: Int) = holder.bind(options[position])

    override fun getItemCount(): Int = options.size

    inner class ChipViewHolder(private val binding: ItemHomeFilterChipBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(option: HomeFilterChipOption) {
            val context = binding.root.context
            val selected = option.id == selectedId
            binding.tvCategoryName.text = context.localizedSystemName(option.systemKey, option.label)
            binding.tvCategoryName.setTextColor(
                if (selected) ColorManager.getOnAccentColor(context) else ColorManager.getTextColor(context)
            )
            binding.tvCategoryName.background = ItemStatusStyle.createCapsuleBackground(
                context,
                if (selected) ColorManager.getAccentFillColor(context) else ColorManager.getTagBgColor(context),
                14f
            )
            // Icon 0 clears the drawable, so a recycled holder never keeps the check of its last
            // chip.
            val icon = if (showSelectionIcon && selected) R.drawable.ic_check else 0
            binding.tvCategoryName.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
            // When onTagClick is given it replaces onChipClick; both are never called for one tap.
            binding.root.setOnClickListener { (onTagClick ?: onChipClick)(option) }
            binding.root.setOnLongClickListener { view ->
                onChipLongClick?.invoke(view, option)
                // The long press is consumed only when a handler exists; otherwise it is left to
                // the view.
                onChipLongClick != null
            }
        }
    }
}
