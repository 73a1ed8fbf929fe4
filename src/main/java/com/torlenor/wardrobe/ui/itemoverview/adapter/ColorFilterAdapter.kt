/*
 * Shows FilterOption entries as ColorTagButton rows in a RecyclerView, with ListAdapter diffing
 * new lists by id for identity and by equals for content. Each bind turns the option's value
 * string into a color int, or uses 0 for the option keyed "color:none", and passes it to the
 * button. It then routes the button's selection changes to the single click callback given to the
 * adapter.
 */
package com.torlenor.wardrobe.ui.itemoverview.adapter

import android.graphics.Color
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.data.model.FilterOption
import com.torlenor.wardrobe.ui.common.widgets.ColorTagButton

/**
 * 颜色筛选适配器（使用DiffUtil优化）
 */
class ColorFilterAdapter(
    private val onOptionClick: (FilterOption) -> Unit
) : ListAdapter<FilterOption, ColorFilterAdapter.ColorViewHolder>(ColorDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val context = parent.context
        val colorTagButton = ColorTagButton(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        // Every holder gets the same callback instance, so all rows report to one listener.
        return ColorViewHolder(colorTagButton, onOptionClick)
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class ColorDiffCallback : DiffUtil.ItemCallback<FilterOption>() {
        override fun areItemsTheSame(oldItem: FilterOption, newItem: FilterOption): Boolean {
            // Matching by id lets DiffUtil treat an edited option as the same row and rebind it
            // rather than remove and insert it.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: FilterOption, newItem: FilterOption): Boolean {
            // The row rebinds whenever FilterOption's equals reports any difference.
            return oldItem == newItem
        }
    }

    class ColorViewHolder(
        private val colorTagButton: ColorTagButton,
        private val onOptionClick: (FilterOption) -> Unit
    ) : RecyclerView.ViewHolder(colorTagButton) {

        fun bind(option: FilterOption) {
            // 检查是否为无颜色筛选
            val isEmpty = option.stableKey == "color:none"
            
            // 设置颜色值和文字
            val colorValue = if (isEmpty) {
                // Only the none option gets 0, and the isEmpty flag is passed alongside it.
                0
            } else {
                parseColorValue(option.value)
            }
            
            colorTagButton.setColorOption(option.name, colorValue, isEmpty)
            // 颜色选项默认不选中
            colorTagButton.setTagSelected(false)
            
            // 设置颜色按钮选中状态变化监听器
            colorTagButton.setOnSelectionChangedListener { 
                // The lambda captures the option of this bind, so a recycled button reports
                // whatever option it currently shows.
                onOptionClick(option)
            }
        }
        
        /**
         * Null or empty input, and any string the parsers reject, all fall back to gray.
         */
        private fun parseColorValue(colorString: String?): Int {
            if (colorString.isNullOrEmpty()) {
                return Color.GRAY
            }
            
            return try {
                when {
                    colorString.startsWith("#") -> Color.parseColor(colorString)
                    // The hex digits are read as a raw ARGB int. For example, "0xFF336699" gives
                    // 0xFF336699, while "0x336699" leaves alpha at zero.
                    colorString.startsWith("0x") -> colorString.substring(2).toLong(16).toInt()
                    else -> Color.parseColor(colorString)
                }
            } catch (e: Exception) {
                // Catches the IllegalArgumentException from parseColor and the
                // NumberFormatException from toLong.
                Color.GRAY
            }
        }
    }
}
