/*
 * Shows the FilterOption list of one filter section, and the section type picks the row layout.
 * COLOR sections get a row with a color swatch parsed from option.value, and every other section
 * gets a plain text row. Each holder fills in the name, always draws the option as unselected with
 * the default colors, and passes taps to onOptionClick with the option it is showing. As a
 * ListAdapter with OptionDiffCallback, it diffs each submitted list against the previous one by id
 * and then by equality.
 */
package com.torlenor.wardrobe.ui.itemoverview.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.FilterOption
import com.torlenor.wardrobe.data.model.FilterSectionType
import com.torlenor.wardrobe.databinding.ItemFilterColorBinding
import com.torlenor.wardrobe.databinding.ItemFilterOptionBinding
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 筛选选项适配器
 * 
 * 处理不同类型的筛选选项
 */
class FilterOptionAdapter(
    private val sectionType: FilterSectionType,
    private val onOptionClick: (FilterOption) -> Unit
) : ListAdapter<FilterOption, RecyclerView.ViewHolder>(OptionDiffCallback()) {
    
    companion object {
        // 视图类型
        private const val TYPE_NORMAL = 0
        private const val TYPE_COLOR = 1
    }
    
    /**
     * Every position gets the same type, because the choice depends only on the section the
     * adapter was built for.
     */
    override fun getItemViewType(position: Int): Int {
        return when (sectionType) {
            FilterSectionType.COLOR -> TYPE_COLOR
            else -> TYPE_NORMAL
        }
    }
    
    /**
     * The holder matches the type from getItemViewType and gets the adapter's callback, so each
     * holder reports its own clicks.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_COLOR) {
            val binding = ItemFilterColorBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            ColorOptionViewHolder(binding, onOptionClick)
        } else {
            val binding = ItemFilterOptionBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            NormalOptionViewHolder(binding, onOptionClick)
        }
    }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val option = getItem(position)
        when (holder) {
            is ColorOptionViewHolder -> holder.bind(option)
            is NormalOptionViewHolder -> holder.bind(option)
        }
    }
    
    /**
     * 普通选项ViewHolder
     */
    class NormalOptionViewHolder(
        private val binding: ItemFilterOptionBinding,
        private val onOptionClick: (FilterOption) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        
        /**
         * Every call resets the name, the icon, the colors and the click listener, so a recycled
         * holder keeps nothing from its previous option.
         */
        fun bind(option: FilterOption) {
            // 设置名称
            binding.tvOptionName.text = option.name
            
            // 设置选中状态 - 始终显示为未选中
            updateSelectedState(false)
            
            // 设置背景和文字颜色
            setupColors(false)
            
            // 设置点击事件
            binding.root.setOnClickListener {
                // The lambda captures the option from this bind call, so the callback gets the
                // item now shown, even after the holder is recycled.
                onOptionClick(option)
            }
        }
        
        /**
         * 更新选中状态的视觉显示
         */
        private fun updateSelectedState(isSelected: Boolean) {
            // 更新选中图标
            binding.ivSelected.isVisible = isSelected
        }
        
        /**
         * 设置颜色
         */
        private fun setupColors(isSelected: Boolean) {
            val context = binding.root.context
            val textColor = ColorManager.getTextColor(context)
            val primaryColor = ContextCompat.getColor(context, R.color.primary_color)
            // Because every bind passes false, the row uses the regular text color and background;
            // the primary color still tints the hidden selection icon.
            val bgColor = if (isSelected) ColorManager.getWhiteBg2Color(context) else ColorManager.getBgColor(context)
            
            // 设置文本颜色
            binding.tvOptionName.setTextColor(if (isSelected) primaryColor else textColor)
            
            // 设置背景色
            binding.root.setBackgroundColor(bgColor)
            
            // 设置选中图标颜色
            binding.ivSelected.setColorFilter(primaryColor)
        }
    }
    
    /**
     * 颜色选项ViewHolder
     */
    class ColorOptionViewHolder(
        private val binding: ItemFilterColorBinding,
        private val onOptionClick: (FilterOption) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        
        fun bind(option: FilterOption) {
            // 设置名称
            binding.tvColorName.text = option.name
            
            // 设置颜色圆圈
            setupColorCircle(option)
            
            // 设置选中状态 - 始终显示为未选中
            updateSelectedState(false)
            
            // 设置背景和文字颜色
            setupColors(false)
            
            // 设置点击事件
            binding.root.setOnClickListener {
                onOptionClick(option)
            }
        }
        
        /**
         * 设置颜色圆圈
         */
        private fun setupColorCircle(option: FilterOption) {
            // Any parse failure inside the try, such as an unknown color name or a non-hex digit,
            // falls back to gray.
            try {
                // 解析颜色值：无值时为灰色，空字符串时为透明
                val value = option.value
                // A value starting with # goes to Color.parseColor, 0x is read as hex, and other
                // non-empty text gets # added; an empty string becomes 0, which as ARGB is fully
                // transparent.
                val colorValue = if (value != null) {
                    if (value.startsWith("#")) {
                        Color.parseColor(value)
                    } else if (value.startsWith("0x")) {
                        // Read as a Long so eight digits with the top alpha bit set still fit,
                        // then toInt keeps the low 32 bits; for example 0xFF00FF00 gives
                        // 4278255360, which becomes -16711936, opaque green.
                        value.substring(2).toLong(16).toInt()
                    } else if (value.isNotEmpty()) {
                        // For example FF0000 becomes #FF0000, which is opaque red.
                        Color.parseColor("#$value")
                    } else {
                        0
                    }
                } else {
                    // A null value gives a gray swatch, while an empty value gives a transparent
                    // one.
                    Color.GRAY
                }
                
                // 设置颜色指示器
                binding.viewColorIndicator.setBackgroundColor(colorValue)
            } catch (e: Exception) {
                // 使用默认颜色
                binding.viewColorIndicator.setBackgroundColor(Color.GRAY)
            }
        }
        
        /**
         * 更新选中状态的视觉显示
         */
        private fun updateSelectedState(isSelected: Boolean) {
            // 更新选中图标
            binding.ivSelected.isVisible = isSelected
        }
        
        /**
         * 设置颜色
         */
        private fun setupColors(isSelected: Boolean) {
            val context = binding.root.context
            val textColor = ColorManager.getTextColor(context)
            val primaryColor = ContextCompat.getColor(context, R.color.primary_color)
            val bgColor = if (isSelected) ColorManager.getWhiteBg2Color(context) else ColorManager.getBgColor(context)
            
            // 设置文本颜色
            binding.tvColorName.setTextColor(if (isSelected) primaryColor else textColor)
            
            // 设置背景色
            binding.root.setBackgroundColor(bgColor)
            
            // 设置选中图标颜色
            binding.ivSelected.setColorFilter(primaryColor)
        }
    }
    
    /**
     * 选项DiffUtil回调
     */
    class OptionDiffCallback : DiffUtil.ItemCallback<FilterOption>() {
        override fun areItemsTheSame(oldItem: FilterOption, newItem: FilterOption): Boolean {
            // Identity is the id, so an option whose name or value changes keeps its row and is
            // bound again.
            return oldItem.id == newItem.id
        }
        
        override fun areContentsTheSame(oldItem: FilterOption, newItem: FilterOption): Boolean {
            // Relies on FilterOption's equals to decide whether the row must be bound again.
            return oldItem == newItem
        }
    }
}
