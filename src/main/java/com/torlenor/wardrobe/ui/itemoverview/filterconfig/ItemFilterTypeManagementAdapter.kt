/*
 * Backs a reorderable list of filter type rows, each showing a title, a drag handle and a
 * visibility switch. The adapter owns a private mutable list. submitRows replaces it wholesale,
 * moveItem rearranges it in place during a drag, and currentRows hands out a snapshot of the order
 * so a caller can persist it. Flipping a row's switch only reports the row and its new checked
 * state through the constructor callback; the list itself is untouched. Rows are drawn as one
 * grouped card, with rounded top corners on the first row, rounded bottom corners on the last, and
 * no divider under the last.
 */
package com.torlenor.wardrobe.ui.itemoverview.filterconfig

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.data.filterconfig.ItemFilterTypeConfig
import com.torlenor.wardrobe.databinding.ItemItemFilterTypeManagementBinding
import com.torlenor.wardrobe.utils.ColorManager

/**
 * onVisibilityChanged receives the bound config and true when the switch was turned on, which
 * means the row should be visible.
 */
class ItemFilterTypeManagementAdapter(
    private val onVisibilityChanged: (ItemFilterTypeConfig, Boolean) -> Unit
) : RecyclerView.Adapter<ItemFilterTypeManagementAdapter.ViewHolder>() {

    private val rows = mutableListOf<ItemFilterTypeConfig>()

    init {
        // Stable ids let RecyclerView keep a row's view tied to its key across moves and full
        // refreshes instead of to its position.
        setHasStableIds(true)
    }

    /**
     * The id is the hash of the row's key widened to Long, so it travels with the row wherever it
     * is moved.
     */
    override fun getItemId(position: Int): Long = rows[position].key.hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemItemFilterTypeManagementBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    /**
     * First and last are worked out at bind time only, so they reflect the list order as of the
     * most recent rebind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(
            config = rows[position],
            isFirst = position == 0,
            isLast = position == rows.lastIndex
        )
    }

    override fun getItemCount(): Int = rows.size

    /**
     * Replaces every row and redraws the whole list; an empty list leaves the adapter showing
     * nothing.
     */
    fun submitRows(newRows: List<ItemFilterTypeConfig>) {
        rows.clear()
        rows.addAll(newRows)
        notifyDataSetChanged()
    }

    /**
     * Positions outside the list, including RecyclerView's NO_POSITION of -1, return false without
     * changing anything. With [A, B, C], moving 0 to 2 removes A to give [B, C], then inserts it
     * at 2 to give [B, C, A].
     */
    fun moveItem(fromPosition: Int, toPosition: Int): Boolean {
        if (fromPosition !in rows.indices || toPosition !in rows.indices) return false
        val moved = rows.removeAt(fromPosition)
        rows.add(toPosition, moved)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    /**
     * Returns a copy, so later drags don't change the list the caller is holding.
     */
    fun currentRows(): List<ItemFilterTypeConfig> = rows.toList()

    inner class ViewHolder(
        private val binding: ItemItemFilterTypeManagementBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(config: ItemFilterTypeConfig, isFirst: Boolean, isLast: Boolean) {
            val context = binding.root.context
            binding.root.background = createRowBackground(isFirst, isLast)
            binding.tvTitle.text = config.title
            binding.tvTitle.setTextColor(ColorManager.getTextColor(context))
            binding.ivDragHandle.setColorFilter(ColorManager.getGray999Color(context))
            binding.divider.setBackgroundColor(ColorManager.getSeparatorColor(context))
            binding.divider.isVisible = !isLast

            applySwitchColors()
            // The listener is detached first because a recycled holder still carries the previous
            // row's listener, and setting isChecked would otherwise report a change for that old
            // config.
            binding.switchVisible.setOnCheckedChangeListener(null)
            // An unchecked switch means the config is hidden.
            binding.switchVisible.isChecked = !config.hidden
            binding.switchVisible.setOnCheckedChangeListener { _, isChecked ->
                onVisibilityChanged(config, isChecked)
            }
        }

        private fun createRowBackground(isFirst: Boolean, isLast: Boolean): GradientDrawable {
            val context = binding.root.context
            val radius = dp(14f)
            return GradientDrawable().apply {
                setColor(ColorManager.getWhiteBgColor(context))
                // GradientDrawable reads these as x/y radius pairs for top-left, top-right,
                // bottom-right and bottom-left. The first four values round the top when isFirst
                // and the last four round the bottom when isLast, so a single-row list is rounded
                // on all corners.
                cornerRadii = floatArrayOf(
                    if (isFirst) radius else 0f,
                    if (isFirst) radius else 0f,
                    if (isFirst) radius else 0f,
                    if (isFirst) radius else 0f,
                    if (isLast) radius else 0f,
                    if (isLast) radius else 0f,
                    if (isLast) radius else 0f,
                    if (isLast) radius else 0f
                )
            }
        }

        private fun applySwitchColors() {
            val context = binding.root.context
            val checked = android.R.attr.state_checked
            // ColorStateList picks the first matching state set, and the empty set matches
            // anything, so it has to stay last as the unchecked fallback.
            val states = arrayOf(intArrayOf(checked), intArrayOf())
            val accent = ColorManager.getAccentTextColor(context)

            binding.switchVisible.thumbTintList = ColorStateList(
                states,
                intArrayOf(
                    accent,
                    ColorManager.getWhiteBgColor(context)
                )
            )
            // The checked track uses the accent colour at alpha 77 of 255, roughly 30 percent
            // opacity.
            binding.switchVisible.trackTintList = ColorStateList(
                states,
                intArrayOf(
                    accent.withAlpha(77),
                    ColorManager.getGrayE8Color(context)
                )
            )
        }

        // Converts dp to pixels; at a density of 2.0 the 14f corner radius becomes 28 pixels.
        private fun dp(value: Float): Float {
            return value * binding.root.resources.displayMetrics.density
        }

        // Keeps the RGB bytes and replaces the alpha byte, so 0xFF3366CC with alpha 77 (0x4D)
        // becomes 0x4D3366CC.
        private fun Int.withAlpha(alpha: Int): Int {
            return (this and 0x00FFFFFF) or (alpha shl 24)
        }
    }
}
