/*
 * Shows a list of colors, each row with a drawn swatch, a name and a radio-style selection icon.
 * The selected color IDs live in a mutable set shared by the adapter and its holders, and the set
 * given to the constructor is used directly rather than copied. Replacing the list or the
 * selection redraws every row. Tapping a row toggles its ID in the set, redraws only that row and
 * reports the color with its new state. A swatch whose hex is missing or does not parse falls back
 * to a bordered gray circle.
 */
package com.torlenor.wardrobe.ui.common.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ColorModel
import com.torlenor.wardrobe.databinding.LayoutColorPickerItemBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 专用颜色选择适配器
 */
class ColorPickerAdapter(
    private val context: Context,
    private var colors: List<ColorModel> = emptyList(),
    private val selectedColorIds: MutableSet<Long> = mutableSetOf(),
    private val onItemClick: (ColorModel, Boolean) -> Unit
) : RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder>() {

    fun updateColors(newColors: List<ColorModel>) {
        colors = newColors
        notifyDataSetChanged()
    }

    fun updateSelectedColors(selectedIds: Set<Long>) {
        // 先复制，避免传入的集合与内部集合为同一实例时被清空
        val ids = selectedIds.toSet()
        selectedColorIds.clear()
        selectedColorIds.addAll(ids)
        notifyDataSetChanged()
    }

    fun getSelectedColors(): List<ColorModel> {
        // Results follow the order of the current list, not the order of selection, and selected
        // IDs that are not in the list are left out.
        return colors.filter { selectedColorIds.contains(it.ID) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val binding = LayoutColorPickerItemBinding.inflate(
            LayoutInflater.from(parent.context), 
            parent, 
            false
        )
        return ColorViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        // Guards against a position past the current list; the holder then keeps whatever it
        // showed before.
        if (position < colors.size) {
            val color = colors[position]
            holder.bind(color)
        }
    }

    override fun getItemCount(): Int = colors.size

    inner class ColorViewHolder(
        private val binding: LayoutColorPickerItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(color: ColorModel) {
            // Captured at bind time and read by the click handler below. notifyItemChanged rebinds
            // the row, which refreshes this value before the next tap.
            val isSelected = selectedColorIds.contains(color.ID)
            
            setupColorCircle(color)
            setupColorName(color)
            setupSelectionState(isSelected)
            binding.root.setOnClickListener {
                val newSelectedState = !isSelected
                try {
                    if (isSelected) {
                        selectedColorIds.remove(color.ID)
                    } else {
                        selectedColorIds.add(color.ID)
                    }
                    
                    // 添加安全检查
                    val position = bindingAdapterPosition
                    // NO_POSITION occurs when the holder is no longer attached to an adapter
                    // position. The set is still updated, but no row is redrawn.
                    if (position != RecyclerView.NO_POSITION) {
                        notifyItemChanged(position)
                    }
                    
                    // Runs after the set is updated, so getSelectedColors called from the callback
                    // already reflects this tap.
                    onItemClick(color, newSelectedState)
                } catch (e: Exception) {
                    // Exceptions are printed and swallowed, and the set keeps any change made
                    // before the failure.
                    e.printStackTrace()
                }
            }
        }

        private fun setupColorCircle(color: ColorModel) {
            try {
                val hex = color.hex
                if (hex.isNullOrEmpty()) {
                    setDefaultColor()
                    return
                }

                // Color.parseColor needs a leading '#', so "FF0000" is parsed as "#FF0000". Text
                // that still fails to parse throws and ends in setDefaultColor.
                val colorInt = if (hex.startsWith("#")) {
                    Color.parseColor(hex)
                } else {
                    // 添加 # 前缀后再解析
                    Color.parseColor("#$hex")
                }
                // A color counts as light when its luminance is above 0.85 or every channel is at
                // least 240. Pure yellow, for example, scores 0.2126 + 0.7152 = 0.93, so it gets a
                // border even though it is not near white.
                val isLightColor = calculateLuminance(colorInt) > 0.85 || isWhiteOrNearWhite(colorInt)
                
                // 创建圆形背景
                val drawable = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(colorInt)
                    
                    // 如果是浅色或白色，添加边框
                    if (isLightColor) {
                        // Converts 1dp to pixels and truncates the result, giving 3 at a density
                        // of 3.0.
                        val strokeWidth = (1f * context.resources.displayMetrics.density).toInt()
                        setStroke(strokeWidth, ContextCompat.getColor(context, R.color.gray_e8))
                    }
                }
                
                binding.viewColorCircle.background = drawable
            } catch (e: Exception) {
                e.printStackTrace()
                setDefaultColor()
            }
        }

        private fun setDefaultColor() {
            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.GRAY)
                // 添加边框确保可见性
                val strokeWidth = (1f * context.resources.displayMetrics.density).toInt()
                setStroke(strokeWidth, ContextCompat.getColor(context, R.color.gray_e8))
            }
            binding.viewColorCircle.background = drawable
        }

        /**
         * Linearizes each sRGB channel and weights it by how bright it looks. Black gives 0 and
         * white gives 1. For #F0F0F0, each channel is 0.941, which becomes about 0.871 after
         * linearizing, so the result is 0.871.
         */
        private fun calculateLuminance(color: Int): Double {
            val red = Color.red(color) / 255.0
            val green = Color.green(color) / 255.0
            val blue = Color.blue(color) / 255.0
            
            val r = if (red <= 0.03928) red / 12.92 else Math.pow((red + 0.055) / 1.055, 2.4)
            val g = if (green <= 0.03928) green / 12.92 else Math.pow((green + 0.055) / 1.055, 2.4)
            val b = if (blue <= 0.03928) blue / 12.92 else Math.pow((blue + 0.055) / 1.055, 2.4)
            
            return 0.2126 * r + 0.7152 * g + 0.0722 * b
        }

        private fun isWhiteOrNearWhite(color: Int): Boolean {
            val red = Color.red(color)
            val green = Color.green(color)
            val blue = Color.blue(color)
            
            val threshold = 240
            // Only the RGB channels are compared; alpha is ignored.
            return red >= threshold && green >= threshold && blue >= threshold
        }

        private fun setupColorName(color: ColorModel) {
            val displayName = when {
                // A non-empty name goes through localization. Otherwise the hex is shown, and the
                // unknown-color string is used only when the hex is null.
                !color.name.isNullOrEmpty() -> localizedSystemName(context, color)
                else -> color.hex ?: context.getString(R.string.i18n_unknown_color)
            }
            
            binding.tvColorName.text = displayName
            binding.tvColorName.setTextColor(ColorManager.getTextColor(context))
        }

        private fun setupSelectionState(isSelected: Boolean) {
            // Always shown; only the icon changes with the selection.
            binding.ivSelectionState.visibility = View.VISIBLE
            binding.ivSelectionState.setImageResource(
                if (isSelected) R.drawable.ic_radio_button_selected
                else R.drawable.ic_radio_button_unselected
            )
        }
    }
}
