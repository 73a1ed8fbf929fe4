/*
 * Displays per-color statistics rows in a RecyclerView: a localized color name with an optional
 * round swatch, an item count, a total price and an arrow. A tapped row's ColorStatistics is
 * passed to onItemClick, and submitted lists are diffed by DiffCallback, which matches rows by
 * colorId. Each holder tints its views once on creation. bind then draws the swatch from colorHex,
 * fills the texts and picks a card background from the row's position and the itemCount supplied
 * by onBindViewHolder, while isLightColor decides whether the swatch needs an outline.
 */
package com.torlenor.wardrobe.ui.statistics.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ColorStatistics
import com.torlenor.wardrobe.databinding.LayoutStatisticsItemBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.formatPriceByCurrentCurrency

class ColorStatisticsAdapter(
    private val onItemClick: (ColorStatistics) -> Unit
) : ListAdapter<ColorStatistics, ColorStatisticsAdapter.ColorStatisticsViewHolder>(DiffCallback()) {
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorStatisticsViewHolder {
        val binding = LayoutStatisticsItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ColorStatisticsViewHolder(binding, onItemClick)
    }
    
    override fun onBindViewHolder(holder: ColorStatisticsViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, position, itemCount)
    }
    
    private class DiffCallback : DiffUtil.ItemCallback<ColorStatistics>() {
        override fun areItemsTheSame(oldItem: ColorStatistics, newItem: ColorStatistics): Boolean {
            // Identity is colorId, so a changed count or hex for the same color rebinds that row
            // instead of replacing it.
            return oldItem.colorId == newItem.colorId
        }
        
        override fun areContentsTheSame(oldItem: ColorStatistics, newItem: ColorStatistics): Boolean {
            return oldItem == newItem
        }
    }
    
    class ColorStatisticsViewHolder(
        private val binding: LayoutStatisticsItemBinding,
        private val onItemClick: (ColorStatistics) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        
        init {
            setupColors()
        }
        
        private fun setupColors() {
            binding.tvTitle.setTextColor(ColorManager.getTextColor(binding.root.context))
            binding.tvCount.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            binding.tvPrice.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            binding.tvSeparator.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
            
            binding.ivArrow.setColorFilter(ColorManager.getGray999Color(binding.root.context))
        }
        
        fun bind(item: ColorStatistics, position: Int, totalCount: Int) {
            binding.tvTitle.text = localizedSystemName(binding.root.context, item.systemKey, item.colorName)
            
            // Round color swatch next to the title, except for id -1 or a missing hex value
            if (item.colorId != -1L && !item.colorHex.isNullOrEmpty()) {
                val colorDrawable = android.graphics.drawable.GradientDrawable()
                colorDrawable.shape = android.graphics.drawable.GradientDrawable.OVAL
                val colorHex = item.colorHex
                if (colorHex != null) {
                    try {
                        // parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
                        // IllegalArgumentException on anything else, which the catch below turns
                        // into a gray swatch.
                        val color = android.graphics.Color.parseColor(colorHex)
                        colorDrawable.setColor(color)
                        
                        // Light colors get a gray outline so they stay visible
                        if (isLightColor(color)) {
                            colorDrawable.setStroke(2, android.graphics.Color.parseColor("#E0E0E0"))
                        }
                    } catch (e: IllegalArgumentException) {
                        // Invalid hex value: fall back to gray
                        colorDrawable.setColor(android.graphics.Color.GRAY)
                    }
                }
                // Gives the oval an intrinsic size of 48 by 48 pixels, which
                // setCompoundDrawablesWithIntrinsicBounds uses as its bounds.
                colorDrawable.setSize(48, 48)
                binding.tvTitle.setCompoundDrawablesWithIntrinsicBounds(colorDrawable, null, null, null)
                // This is the gap in pixels between the swatch and the title text.
                binding.tvTitle.compoundDrawablePadding = 24
            } else {
                // Clearing is needed because holders are recycled: a row that earlier showed a
                // swatch would otherwise keep it.
                binding.tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
            
            binding.tvCount.text = item.itemCount.toString()
            
            binding.tvPrice.text = binding.root.context.formatPriceByCurrentCurrency(item.totalPrice)
            
            // Rounded background depends on the item's position in the list
            val backgroundRes = when {
                // With two rows, position 0 gets card_ripple_top and position 1 gets
                // card_ripple_bottom.
                totalCount == 1 -> R.drawable.card_ripple
                position == 0 -> R.drawable.card_ripple_top
                position == totalCount - 1 -> R.drawable.card_ripple_bottom
                else -> R.drawable.card_ripple_middle
            }
            binding.root.setBackgroundResource(backgroundRes)
            
            // Rebinding replaces the listener, so the click reports the item currently shown.
            binding.root.setOnClickListener {
                onItemClick(item)
            }
            
            binding.ivArrow.visibility = View.VISIBLE
        }
        
        /**
         * Compares a weighted sum of the RGB channels against 200 and ignores alpha. White
         * (255,255,255) gives 255 and is light. Yellow (255,255,0) gives about 225.9 and is also
         * light. Mid gray (128,128,128) gives 128, so it gets no outline.
         */
        private fun isLightColor(color: Int): Boolean {
            val red = android.graphics.Color.red(color)
            val green = android.graphics.Color.green(color)
            val blue = android.graphics.Color.blue(color)
            
            // Perceived luminance on a 0..255 scale
            val brightness = (0.299 * red + 0.587 * green + 0.114 * blue)
            return brightness > 200
        }
    }
}
