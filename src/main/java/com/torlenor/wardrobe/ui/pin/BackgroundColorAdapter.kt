/*
 * Shows a grid of color swatches and tracks a single highlighted position. A tap on a cell moves
 * the highlight through updateSelection and then hands that cell's BackgroundColor to the callback
 * given at construction. selectedPosition is the only selection state that onBindViewHolder reads
 * when deciding which checkmark to show, and updateColors resets it from the isSelected flags of
 * the new list.
 */
package com.torlenor.wardrobe.ui.pin

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R

class BackgroundColorAdapter(
    private var colors: List<BackgroundColor>,
    private val onColorSelected: (BackgroundColor) -> Unit
) : RecyclerView.Adapter<BackgroundColorAdapter.ColorViewHolder>() {

    /**
     * -1 means no cell is highlighted; the constructor leaves it there, and only updateColors
     * derives it from the list.
     */
    private var selectedPosition = -1

    inner class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val colorView: View = itemView.findViewById(R.id.view_color_circle)
        private val selectedIndicator: View = itemView.findViewById(R.id.iv_selected)

        init {
            itemView.setOnClickListener {
                // The position is NO_POSITION when the holder is not bound to an adapter position,
                // and the tap is ignored then.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    updateSelection(position)
                    onColorSelected(colors[position])
                }
            }
        }

        fun bind(color: BackgroundColor, isSelected: Boolean) {
            // Only opaque white takes the outlined branch, because both checks compare against
            // that same value.
            if (color.colorInt != Color.WHITE && color.colorInt != 0xFFFFFFFF.toInt()) {
                colorView.setBackgroundColor(color.colorInt)
            } else {
                // White gets a thin gray outline so it stays visible on a light background
                val shape = GradientDrawable()
                shape.shape = GradientDrawable.RECTANGLE
                shape.setColor(color.colorInt)
                shape.setStroke(1, ContextCompat.getColor(itemView.context, R.color.grayE8))
                colorView.background = shape
            }

            selectedIndicator.visibility = if (isSelected) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_background_color_grid, parent, false)
        return ColorViewHolder(view)
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.bind(colors[position], position == selectedPosition)
    }

    override fun getItemCount(): Int = colors.size

    fun updateSelection(position: Int) {
        val prevPosition = selectedPosition
        selectedPosition = position
        // Rebinding only the old and new cells moves the checkmark without redrawing the whole
        // grid.
        notifyItemChanged(prevPosition)
        notifyItemChanged(selectedPosition)
    }

    fun updateColors(newColors: List<BackgroundColor>) {
        colors = newColors
        // Yields -1 when no entry is flagged, and the first flagged index when several are.
        selectedPosition = colors.indexOfFirst { it.isSelected }
        notifyDataSetChanged()
    }
}
