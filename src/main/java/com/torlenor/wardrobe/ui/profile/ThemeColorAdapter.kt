/*
 * Lists accent themes as tappable round colour swatches with their names, and shows a check icon
 * on the entry equal to the selected theme. The list and the selected theme are fixed when the
 * adapter is built. A tap only calls the callback; the adapter never changes its own selection, so
 * showing a new choice is up to the caller. Swatch, text and icon colours are resolved from
 * ColorManager at bind time, so they follow the current light or dark mode.
 */
package com.torlenor.wardrobe.ui.profile

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.databinding.ItemThemeColorBinding
import com.torlenor.wardrobe.utils.AccentTheme
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ViewUtils

internal class ThemeColorAdapter(
    private val themes: List<AccentTheme>,
    private val selectedTheme: AccentTheme,
    private val onThemeSelected: (AccentTheme) -> Unit
) : RecyclerView.Adapter<ThemeColorAdapter.ThemeColorViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeColorViewHolder {
        val binding = ItemThemeColorBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ThemeColorViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ThemeColorViewHolder, position: Int) {
        // Selection is decided by equality, so every entry equal to selectedTheme shows the check.
        holder.bind(themes[position], themes[position] == selectedTheme, onThemeSelected)
    }

    override fun getItemCount(): Int = themes.size

    class ThemeColorViewHolder(
        private val binding: ItemThemeColorBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(
            theme: AccentTheme,
            selected: Boolean,
            onClick: (AccentTheme) -> Unit
        ) {
            val context = binding.root.context
            val isDarkMode = ColorManager.isDarkMode(context)
            // Dark mode uses the theme's dark accent, and light mode uses its light fill colour.
            val swatchColor = if (isDarkMode) theme.darkAccent else theme.lightAccentFill
            binding.tvThemeName.setText(theme.displayNameRes)
            binding.tvThemeName.setTextColor(ColorManager.getTextColor(context))
            // A new oval drawable is built on each bind, with a 1dp stroke in the separator
            // colour.
            binding.viewSwatch.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(swatchColor)
                setStroke(
                    ViewUtils.dpToPx(context, 1f),
                    ColorManager.getSeparatorColor(context)
                )
            }
            // GONE removes the icon from the layout on unselected rows.
            binding.ivSelected.visibility = if (selected) View.VISIBLE else View.GONE
            binding.ivSelected.setColorFilter(ColorManager.getAccentTextColor(context))
            // The listener is set again on every bind, so a recycled holder reports the theme it
            // currently shows.
            binding.root.setOnClickListener { onClick(theme) }
        }
    }
}
